/*
 * Answers notch questions by calling hasNotchInScreen and getNotchSize on
 * com.huawei.android.util.HwNotchSizeUtil through reflection. Each answer is looked up once and
 * cached in a field. Any lookup failure is logged and replaced by a fallback (no notch, size {0,
 * 0}), which is cached too, so a failed lookup is not retried.
 */
package unnamed;

public class HuaweiNotchStrategy extends NotchConfigStrategy {
    private int[] notchSize;
    /**
     * Null until the first hasNotch call. It is a Boolean so that a cached false can be told apart
     * from not yet queried.
     */
    private Boolean hasNotchCache;

    public HuaweiNotchStrategy(String model, String manufacturer) {
        super(model, manufacturer, null);
    }

    @Override
    public boolean hasNotch() {
        if (this.hasNotchCache == null) {
            this.hasNotchCache = Boolean.valueOf(HuaweiNotchStrategy.queryHasNotch());
        }
        return this.hasNotchCache.booleanValue();
    }

    @Override
    public int getNotchHeight() {
        if (this.notchSize == null) {
            this.notchSize = HuaweiNotchStrategy.queryNotchSize();
        }
        // Index 1 of the size array is returned as the height; with the fallback {0, 0} this is 0.
        return this.notchSize[1];
    }

    private static boolean queryHasNotch() {
        boolean ret = false;
        try {
            Class<?> HwNotchSizeUtil = BaseApplication.getInstance2().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Class[] paramTypes = new Class[0];
            ret = ((Boolean) HwNotchSizeUtil.getMethod("hasNotchInScreen", paramTypes).invoke(HwNotchSizeUtil, new Object[0])).booleanValue();
        } catch (ClassNotFoundException e) {
            PartyLog.warn("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e2) {
            PartyLog.warn("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e3) {
            PartyLog.warn("test", "hasNotchInScreen Exception");
        }
        return ret;
    }

    private static int[] queryNotchSize() {
        int[] ret = new int[]{0, 0};
        try {
            Class<?> HwNotchSizeUtil = BaseApplication.getInstance2().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Class[] paramTypes = new Class[0];
            ret = (int[]) HwNotchSizeUtil.getMethod("getNotchSize", paramTypes).invoke(HwNotchSizeUtil, new Object[0]);
        } catch (ClassNotFoundException e) {
            PartyLog.warn("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e2) {
            PartyLog.warn("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e3) {
            PartyLog.warn("test", "getNotchSize Exception");
        }
        return ret;
    }
}
