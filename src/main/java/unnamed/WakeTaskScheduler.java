package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.renvozo.pushkit.InnerReceiver;
import com.renvozo.pushkit.mtpush.WakeupService;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.WakeBean;

import java.util.LinkedList;
import java.util.List;

/**
 * Wakes the packages the push server lists (PushConfig "to wake") by starting their push kit's
 * WakeupService, then checks a while later which of them run. The alarms go to InnerReceiver, which
 * hands them back here; the work runs on the handler's thread (messages 7 and 8).
 */
public class WakeTaskScheduler {

    private static final long CHECK_DELAY = 10 * 1000L;

    private Handler handler;
    private ChannelStateListener listener;

    public WakeTaskScheduler(Handler handler, ChannelStateListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public static String getCheckWakeAction() {
        return "action.push.check.wake";
    }

    public static String getCheckIsWakeAction() {
        return "action.push.check.is.wake";
    }

    public void checkWake() {
        handler.sendEmptyMessage(7);
    }

    public void checkIsWake() {
        handler.sendEmptyMessage(8);
    }

    /**
     * A failed start stops the round and reports WakeBean.SERVICE, which turns service wakes off.
     */
    public void doWakeTasks() {
        Context context = MeituPush.getContext();
        List<String> toWake = PushConfig.getInstance().getToWake();
        if (toWake == null || PushConfig.getInstance().isNoWake(WakeBean.SERVICE)) {
            return;
        }
        List<String> woken = new LinkedList<>();
        for (String pkg : toWake) {
            if (PushHelper.isAppRunning(context, pkg)) {
                continue;
            }
            Intent intent = new Intent();
            intent.setClassName(pkg, WakeupService.class.getName());
            try {
                context.startService(intent);
                woken.add(pkg);
                PushConfig.getInstance().setLatestWake(pkg, System.currentTimeMillis());
            } catch (Throwable t) {
                PushLogger.getLogger().info("wake " + pkg + " failed", t);
                listener.onResult(WakeBean.SERVICE);
                break;
            }
        }
        PushConfig.getInstance().setToWakeSuccess(new Gson().toJson(woken));
        Intent check = new Intent(getCheckIsWakeAction());
        check.setClassName(context, InnerReceiver.class.getName());
        PushLogger.scheduleAlarm(context,
                PendingIntent.getBroadcast(context, 1, check, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                CHECK_DELAY);
    }

    /**
     * Files each woken package under "been wake" when it now runs, else under "been wake invalid".
     */
    public void checkAppIsWake() {
        Context context = MeituPush.getContext();
        List<String> woken = PushConfig.getInstance().getToWakeSuccess();
        if (woken == null) {
            return;
        }
        List<String> been = PushConfig.getInstance().getBeenWake();
        List<String> invalid = PushConfig.getInstance().getBeenWakeInvalid();
        for (String pkg : woken) {
            (PushHelper.isAppRunning(context, pkg) ? been : invalid).add(pkg);
        }
        PushConfig.getInstance().setBeenWake(new Gson().toJson(been));
        PushConfig.getInstance().setBeenWakeInvalid(new Gson().toJson(invalid));
        PushConfig.getInstance().setToWakeSuccess("");
    }

    /**
     * Drops the wake tasks of a method that failed; only service wakes are tasks here.
     */
    public void clearExceptionTasks(int method) {
        if (method == WakeBean.SERVICE) {
            PushConfig.getInstance().setToWake("");
        }
    }
}
