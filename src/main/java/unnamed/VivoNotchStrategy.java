/*
 * Detects a notch by calling isFeatureSupport(32) on android.util.FtFeature through reflection. It
 * logs and returns false when the class or method is missing or the call fails. The height is a
 * fixed 81 regardless.
 */
package unnamed;

public class VivoNotchStrategy extends NotchConfigStrategy {
    public VivoNotchStrategy(String model, String manufacturer) {
        super(model, manufacturer, null);
    }

    @Override
    public boolean hasNotch() {
        return hasVivoNotch();
    }

    @Override
    public int getNotchHeight() {
        return 81;
    }

    private boolean hasVivoNotch() {
        // Re-queried on every hasNotch call, since nothing is cached here.
        boolean ret = false;
        try {
            Class<?> FtFeature = BaseApplication.getInstance2().getClassLoader().loadClass("android.util.FtFeature");
            Class[] paramTypes = new Class[]{Integer.TYPE};
            ret = ((Boolean) FtFeature.getMethod("isFeatureSupport", paramTypes).invoke(FtFeature, new Object[]{Integer.valueOf(32)})).booleanValue();
        } catch (ClassNotFoundException e) {
            PartyLog.warn("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e2) {
            PartyLog.warn("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e3) {
            PartyLog.warn("test", "hasNotchInScreen Exception");
        }
        return ret;
    }
}
