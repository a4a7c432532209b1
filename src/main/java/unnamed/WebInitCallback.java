/*
 * Receives web core install progress and the final initialization result.
 */
package unnamed;

public interface WebInitCallback {
  void onProgress(boolean isX5Installing, int progress);

  void onInitFinished(boolean isSuccess);
}
