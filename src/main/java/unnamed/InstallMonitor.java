package unnamed;

import android.os.Handler;
import android.os.Message;

import com.renvozo.pushkit.sdk.MeituPush;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Watches the install state of the packages the push server names (PushConfig "monitor") and
 * reports those that were removed. Package broadcasts arrive on the main thread and are handed to
 * the handler's thread (messages 14 and 15).
 */
public class InstallMonitor {

    private Handler handler;

    public InstallMonitor(Handler handler) {
        this.handler = handler;
    }

    /**
     * @param targets package name to whether it is installed now
     */
    public void updateTargetPkgs(Map<String, Boolean> targets) {
        Map<String, String> monitor = new HashMap<>();
        List<String> installed = new LinkedList<>();
        for (Map.Entry<String, Boolean> entry : targets.entrySet()) {
            monitor.put(entry.getKey(), "1");
            if (entry.getValue()) {
                installed.add(entry.getKey());
            }
        }
        PushConfig.getInstance().setMonitor(monitor);
        PushConfig.getInstance().setInstall(installed);
    }

    public void onPackageChanged(boolean install, String pkg) {
        Message message = Message.obtain();
        message.what = 14;
        message.arg1 = install ? 1 : 0;
        message.obj = pkg;
        handler.sendMessage(message);
    }

    public void notifyInstallChange(boolean install, String pkg) {
        Map<String, String> monitor = PushConfig.getInstance().getMonitor();
        if (monitor == null || !monitor.containsKey(pkg)) {
            return;
        }
        List<String> installed = PushConfig.getInstance().getInstall();
        if (installed == null) {
            installed = new LinkedList<>();
        }
        if (install) {
            installed.remove(pkg);
            installed.add(pkg);
        }
        PushConfig.getInstance().setInstall(installed);
        if (!install) {
            List<String> removed = new LinkedList<>();
            removed.add(pkg);
            uploadUninstall(removed);
        }
    }

    /**
     * Catches removals that happened while the app was not running.
     */
    public void reportUninstall() {
        List<String> installed = PushConfig.getInstance().getInstall();
        if (installed == null) {
            return;
        }
        List<String> removed = new LinkedList<>();
        for (String pkg : installed) {
            if (!PushInfoParser.isInstalled(pkg)) {
                removed.add(pkg);
            }
        }
        if (removed.size() != 0) {
            Message message = Message.obtain();
            message.what = 15;
            message.obj = removed;
            handler.sendMessage(message);
        }
    }

    /**
     * Reports the packages to the push server and, once it has them, stops counting them as
     * installed.
     */
    public void uploadUninstall(List<String> removed) {
        try {
            PushInfoParser.post("push/uninstall", new JSONObject()
                    .put("package", MeituPush.getContext().getPackageName())
                    .put("uninstalled", new JSONArray(removed)));
        } catch (Exception e) {
            PushLogger.getLogger().info("uploadUninstall failed", e);
            return;
        }
        List<String> installed = PushConfig.getInstance().getInstall();
        if (installed != null) {
            installed.removeAll(removed);
            PushConfig.getInstance().setInstall(installed);
        }
    }
}
