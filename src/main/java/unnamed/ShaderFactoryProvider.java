/*
 * getTimestamp returns the long from MvFilterEffectJNI.CreateShaderFactory, calling it again on
 * every read.
 */
package unnamed;

import com.renvozo.core.mvFilterEffect.MvFilterEffectJNI;

public class ShaderFactoryProvider extends TimestampSource {
    @Override
    public long getTimestamp() {
        return MvFilterEffectJNI.CreateShaderFactory();
    }
}
