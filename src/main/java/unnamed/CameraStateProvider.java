/*
 * Lazily builds one FilterCameraConfig shared by every caller, using double-checked locking on the
 * class; reset drops it so the next getInstance builds a new one.
 */
package unnamed;

public class CameraStateProvider {
    private static FilterCameraConfig instance;

    public static FilterCameraConfig getInstance(){
        if (instance == null) {
            synchronized (CameraStateProvider.class) {
                if (instance == null) {
                    instance = new FilterCameraConfig();
                }
            }
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }
}
