/*
 * Groups three interfaces: a factory that builds a Provider from a TeemoContext and a debug flag,
 * the Provider with its name and version, and a callback that receives a Provider.
 */
package unnamed;

/**
 * Provider Types
 */
public interface ProviderTypes {

    /**
     * Provider Factory
     */
    interface ProviderFactory {
        Provider create(TeemoContext context, boolean debugMode);
    }

    /**
     * Provider
     */
    interface Provider {
        String getName();

        int getVersion();
    }

    interface ProviderCallback {
        void onResult(Provider result);
    }
}
