/*
 * Tracks the camera and microphone runtime permissions, plus optional coarse location, for one
 * FragmentActivity, and shows a blocking dialog when they are missing. onStartCheck chooses
 * between showing a dialog and asking the system for permissions. The system's answer is then
 * passed to onRequestPermissionsResult, which sets permissionDenied from the required permissions
 * only and reports every result. The securityListener and audioListener fields set securityDenied,
 * and the first of them may also store the blocking programs; showPermissionDialog uses that list
 * to pick the dialog. reset clears the flags and the program list.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraPermissionUtil {
    /**
     * On API 23 and up, a denial of either of these makes onRequestPermissionsResult return false.
     */
    private static List<String> requiredPermissions = new ArrayList<>(2);
    /**
     * Asked for only when requestPermissions gets withLocationPermission true; its denial is
     * reported but never sets permissionDenied.
     */
    private static List<String> optionalPermissions;
    static {
        requiredPermissions.add(Manifest.permission.CAMERA);
        requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
        optionalPermissions = new ArrayList<>(1);
        optionalPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Set by either listener field when a security program or the audio manager blocks access; it
     * forces a dialog in onStartCheck.
     */
    private boolean securityDenied;
    private boolean permissionDenied;
    // 如果是 某些特殊软件禁用相机,则显示打开显示信息以及弹出窗口
    private List<MTCamera.SecurityProgram> securityPrograms;
    /**
     * Used for the permission checks and the dialogs; when null, requestPermissions returns false
     * and neither dialog is shown.
     */
    private FragmentActivity activity;

    public CameraPermissionUtil(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when a system request was sent. The checks use the stored activity, but
     * the request goes through the activity argument with request code 1, so the result arrives on
     * that activity. Below API 23, or with no stored activity, nothing happens and the result is
     * false.
     */
    public boolean requestPermissions(FragmentActivity activity, boolean withLocationPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.activity != null) {
            List<String> needRequestPermissions = new ArrayList<>(3);
            List<String> permissions = new ArrayList<>(3);
            permissions.addAll(requiredPermissions);
            if (withLocationPermission) {
                permissions.addAll(optionalPermissions);
            }
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this.activity, permission) == PackageManager.PERMISSION_DENIED) {
                    needRequestPermissions.add(permission);
                }
            }
            // When nothing is missing, an open dialog carrying the "CameraPermissionUtil" tag,
            // which both dialogs here set, is dismissed; other dialogs stay.
            if (!needRequestPermissions.isEmpty()) {
                PartyLog.debug("CameraPermissionUtil", "onStart() requestPermissions CAMERA called");
                activity.requestPermissions(needRequestPermissions.toArray(new String[needRequestPermissions.size()]), 1);
                return true;
            } else {
                // 已经获得权限，则移除弹框
                Don dialog = DonHelper.findDon(this.activity);
                if (dialog != null && dialog.isShowing()) {
                    // 通过tag区分是否为权限弹窗
                    Object tag = dialog.getTag();
                    if (tag != null && TextUtils.equals(String.valueOf(tag), "CameraPermissionUtil")) {
                        dialog.dismiss();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks permissions and grantResults by the same index, so grantResults must be at least as
     * long as permissions. Example: CAMERA granted and RECORD_AUDIO denied gives false; only
     * location denied gives true. Below API 23 the loop is skipped and the result is true.
     */
    public boolean onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                // Once granted is false it is not rechecked, but the loop keeps going so every
                // result is still reported.
                if (granted && requiredPermissions.contains(permission) && grantResult == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
                recordPermissionResult(permission, grantResult);
            }
        }

        permissionDenied = !granted;

        return granted;
    }

    /**
     * A stored program list gives the list dialog. securityDenied without programs (unknown
     * programs or the audio manager) falls through to the general denied dialog.
     */
    public void showPermissionDialog() {
        if (securityPrograms != null) {
            showSecurityProgramDialog(securityPrograms);
        } else {
            showPermissionDeniedDialog();
        }
    }

    public void showPermissionDeniedDialog() {
        if (this.activity != null) {
            DonHelper.dismissDon(this.activity);

            // Not cancelable; the positive button opens the app's settings screen, and the tag
            // lets requestPermissions dismiss it once the permissions are granted.
            new Don.Builder(activity)
                    .setLayoutType(5)
                    .setDimAmount(0.5f)
                    .setThemeRes(R.style.DonStyle)
                    .setMessageRes(R.string.permission_camera_message)
                    .setCancelable(false)
                    .setTag("CameraPermissionUtil")
                    .setPositiveTextRes(R.string.permission_go_setting)
                    .setPositiveAction(() -> BitmapUtils2.openAppSettings(activity)).build().show();
        }
    }

    private void showSecurityProgramDialog(List<MTCamera.SecurityProgram> programs) {
        if (this.activity != null) {
            DonHelper.dismissDon(this.activity);

            // Item names keep the order of programs, so the index the item listener receives picks
            // the program to launch.
            String[] itemNames = new String[programs.size()];
            for (int i = 0; i < itemNames.length; i++) {
                itemNames[i] = programs.get(i).getName();
            }
            new Don.Builder(activity)
                    .setLayoutType(5)
                    .setDimAmount(0.5f)
                    .setThemeRes(R.style.DonStyle)
                    .setMessageRes(R.string.permission_camera_disabled_by_unknow_program)
                    .setCancelable(false)
                    .setTag("CameraPermissionUtil")
                    .setItems(Arrays.asList(itemNames))
                    .setItemListener((text, index) -> programs.get(index).launch(activity))
                    .setNegativeText((String) null).build().show();
        }
    }

    /**
     * Afterwards isPermissionDenied returns false until a listener or a permission result sets a
     * flag again.
     */
    public void reset() {
        this.securityDenied = false;
        this.permissionDenied = false;
        securityPrograms = null;
    }

    public boolean isPermissionDenied() {
        return permissionDenied || securityDenied;
    }

    /**
     * 是否有必需权限被拒绝且系统不再弹出请求框
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean shouldShowRationale() {
        // True at the first required permission that is not granted and for which
        // shouldShowRequestPermissionRationale returns false; granted permissions are skipped.
        // Below API 23, or with no activity, the result is false.
        boolean showRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity != null) {
                for (String permission : requiredPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        showRationale = true;
                        break;
                    }
                }
            }
        }
        return showRationale;
    }

    /**
     * The activity argument is passed on to requestPermissions; location is never asked for on
     * this path.
     */
    public void onStartCheck(FragmentActivity activity) {
        // 先判断是否显示权限弹窗，否则请求权限
        boolean flag;
        if (securityDenied) {
            flag = true;
        } else {
            flag = shouldShowRationale();
        }
        if (flag) {
            showPermissionDialog();
        } else {
            requestPermissions(activity, false);
        }
    }

    /**
     * The program list is kept so showPermissionDialog can offer them; the unknown-programs
     * callback leaves the list as it was. Both listener fields fit the listener parameters of
     * NormalCameraController.initCamera.
     */
    public MTCamera.SecurityProgramsListener securityListener = new MTCamera.SecurityProgramsListener() {
        @Override
        public void onCameraPermissionDeniedBySecurityPrograms(List<MTCamera.SecurityProgram> programs) {
            PartyLog.debug("CameraPermissionUtil", "onCameraPermissionDeniedBySecurityPrograms() called");
            securityDenied = true;
            securityPrograms = programs;
        }

        @Override
        public void onCameraPermissionDeniedByUnknownSecurityPrograms() {
            PartyLog.debug("CameraPermissionUtil", "onCameraPermissionDeniedByUnknownSecurityPrograms() called");
            securityDenied = true;
        }
    };

    /**
     * An audio denial only sets securityDenied, which leads to the general denied dialog because
     * no program list comes with it.
     */
    public MTAudioProcessor.PermissionListener audioListener = () -> {
        PartyLog.debug("CameraPermissionUtil", "onAudioPermissionDeniedByManager() called");
        securityDenied = true;
    };

    /**
     * Only the three known permissions are reported, as a "SystemOption" event with a Chinese
     * permission label and an allowed or not-allowed value; any other permission is dropped.
     */
    private void recordPermissionResult(String permission, int grantResult) {
        String result = grantResult == PackageManager.PERMISSION_DENIED ? "不允许" : "允许";
        String permissionName = null;
        if (Manifest.permission.CAMERA.equals(permission)) {
            permissionName = "相机权限";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            permissionName = "麦克风权限";
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            permissionName = "定位权限";
        }
        if (permissionName != null) {
            EventReporter2.onEventWithValue("SystemOption", permissionName, result);
        }
    }
}
