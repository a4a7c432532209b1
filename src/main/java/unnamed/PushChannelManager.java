/*
 * Resolves numeric push channel ids to channel classes loaded by name through reflection and
 * caches them. It then calls each class's static init, turn-on, turn-off or notification-clearing
 * method. Callers pass arrays of PushChannel values, and each non-null entry goes through
 * getChannelClass, which filters the id range and fills the per-instance cache. The resolved class
 * then gets a reflective call that takes either the SDK's context or a config bundle. Reflective
 * failures are caught and logged, so a missing or incompatible channel class is skipped rather
 * than ending the loop.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;

import java.lang.reflect.Method;

/**
 * Proxy class for the pushkit push sdk
 */

public class PushChannelManager {

    /**
     * Cache of loaded channel classes keyed by channel id. Only successful loads are stored, so an
     * id whose class is absent is looked up by name again on every call.
     */
    private SparseArray<Class> channelClasses = new SparseArray<Class>();

    public PushChannelManager() {
    }

    public void initChannels(PushChannel[] channels) {
        // One bundle carrying the debug flag is built once and handed to every channel's init
        // method.
        boolean isDebug = PushConfig.getInstance().isDebug();
        Bundle config = new Bundle();
        config.putBoolean("debug", isDebug);
        for (PushChannel channel : channels) {
            if (channel == null) {
                continue;
            }
            int channelId = channel.getPushChannelId();
            Class channelClass = getChannelClass(channelId);
            if(channelClass!=null) {
                PushLogger.getLogger().info("start to init " + channelId);
                initChannel(channelClass, config);
            } else {
                PushLogger.getLogger().info("init failed " + channelId);
            }
        }
    }

    /**
     * Returns null instead of throwing when the class cannot be found or initialised, and logs a
     * warning. PushHelper also uses it to probe for optional SDK classes.
     */
    public static Class loadChannelClass(String className) {
        Class clz = null;
        try {
            clz = Class.forName(className);
        } catch (Exception e) {
            PushLogger.getLogger().warn("loadPushChannelClass failed!" + e.getMessage());
        }
        return clz;
    }

    public void turnOnChannels(PushChannel[] channels) {
        for (PushChannel pushChannel : channels) {
            if (pushChannel == null) {
                continue;
            }
            int pushChannelType = pushChannel.getPushChannelId();
            Class channelClass = getChannelClass(pushChannelType);
            if (channelClass != null) {
                turnOnPush(channelClass);
            }
        }
    }

    public void turnOffChannels(PushChannel[] channels) {
        if(channels != null) {
            for (PushChannel pushChannel : channels) {
                if (pushChannel == null) {
                    continue;
                }
                int pushChannelType = pushChannel.getPushChannelId();
                Class channelClass = getChannelClass(pushChannelType);
                if (channelClass != null) {
                    turnOffPush(channelClass);
                }
            }
        }
    }

    /**
     * Only the two manufacturers matched below map to a channel, using a lower-cased substring
     * test on Build.MANUFACTURER. On any other device typeId stays at NONE's id and nothing is
     * called.
     */
    public void clearNotifications() {
        int typeId = PushChannel.NONE.getPushChannelId();
        String brand = Build.MANUFACTURER.toLowerCase();
        if (brand.contains("xiaomi")) {
            typeId = PushChannel.XIAO_MI.getPushChannelId();
        } else if (brand.contains("meizu")) {
            typeId = PushChannel.MEI_ZU.getPushChannelId();
        }

        if (typeId != PushChannel.NONE.getPushChannelId()) {
            try {
                Class<?> logic = getChannelClass(typeId);
                Method m = logic.getMethod("clearNotification", Context.class);
                m.invoke(null, MeituPush.getContext());
            } catch (Exception e) {
                PushLogger.getLogger().error("reflectClearNotification failed!", e);
            }
        }

    }

    /**
     * Calls the class's public static init(Bundle). Any reflective or thrown error is logged at
     * error level and swallowed.
     */
    public void initChannel(Class pushChannel, Bundle config) {
        try {
            Method initMethod = pushChannel.getMethod("init", Bundle.class);
            initMethod.invoke(null, config);
        } catch (Exception e) {
            PushLogger.getLogger().error("reflectInit failed! " + (pushChannel == null ? "null" : pushChannel.getSimpleName()), e);

        }

    }

    /**
     * Calls the channel class's public static turnOnPush(Context) with the SDK's context. Failures
     * are logged only at debug level.
     */
    public static void turnOnPush(Class pushChannel) {
        if (pushChannel != null) {
            try {
                Method method = pushChannel.getMethod("turnOnPush", Context.class);
                method.invoke(null, MeituPush.getContext());
            } catch (Exception e) {
                PushLogger.getLogger().debug("PushChannelProxy reflectTurnOnPush failed! " + pushChannel.getSimpleName(), e);
            }
        }
    }

    public static void turnOffPush(Class pushChannel) {
        if (pushChannel != null) {
            try {
                Method method = pushChannel.getMethod("turnOffPush", Context.class);
                method.invoke(pushChannel, MeituPush.getContext());

            } catch (Exception e) {
                PushLogger.getLogger().debug("PushChannelProxy reflectTurnOffPush failed! " + pushChannel.getSimpleName(), e);
            }
        }

    }

    public Class getChannelClass(int pushChannelType) {
        // Accepts ids strictly above NONE's id, up to and including the VIVO id, except the APNS
        // id. An id equal to NONE's or APNS's returns null without touching the cache.
        if (pushChannelType > PushChannel.NONE.getPushChannelId() && pushChannelType <= PushChannel.VIVO.getPushChannelId() && pushChannelType != PushChannel.APNS.getPushChannelId()) {
            Class clazz = channelClasses.get(pushChannelType);
            if (clazz == null) {
                // Class names follow the pattern PushChannel plus the numeric id, e.g. id 3 loads
                // com.renvozo.library.pushkit.PushChannel3.
                clazz = loadChannelClass("com.renvozo.library.pushkit.PushChannel" + pushChannelType);
                if (clazz != null) {
                    channelClasses.put(pushChannelType, clazz);
                }
            }
            return clazz;
        } else {
            return null;
        }

    }
}
