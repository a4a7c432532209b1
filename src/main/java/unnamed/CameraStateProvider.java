package unnamed;

public class CameraStateProvider {
    private static CameraState instance;

    /**
     * Lazily created shared state; reset drops it so the next call builds a fresh one.
     */
    public static CameraState getInstance(){
        if (instance == null) {
            synchronized (CameraStateProvider.class) {
                if (instance == null) {
                    instance = new CameraState();
                }
            }
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }
}
