/*
 * Requests runtime permissions through MTPermission on behalf of either a FragmentActivity or a
 * support Fragment, then reports a grant or shows a rationale dialog. Each instance takes its own
 * request code from a static counter, and the result listener ignores every other code.
 * requestPermissions either starts the system request or, when everything is already granted,
 * reports the grant at once. The host must pass its onRequestPermissionsResult calls to this
 * object's method for the listener to run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionResultListener;

import java.util.concurrent.atomic.AtomicInteger;

public class PermissionRequester {

    private Context context;
    private FragmentActivity activity;
    private Fragment fragment;
    protected String message;
    /**
     * Shared by all instances so each constructor gets a distinct code; getAndIncrement keeps this
     * true across threads.
     */
    private static AtomicInteger requestCodeCounter = new AtomicInteger(0);
    private int requestCode;

    /**
     * Filtering by requestCode keeps several requesters in one host from reacting to each other's
     * results.
     */
    private PermissionResultListener permissionListener = new PermissionResultListener() {
        @Override
        public void onGrand(int requestCode) {
            // With no grant listener set, a grant is silently ignored.
            if (requestCode == PermissionRequester.this.requestCode && grantListener != null) {
                grantListener.onGranted();
            }
        }

        @Override
        public void onDined(int requestCode, String[] strings) {
            if (requestCode == PermissionRequester.this.requestCode) {
                showRationale();
            }
        }

        @Override
        public void onNoShowRationable(int requestCode, String[] strings, String[] strings1) {
            if (requestCode == PermissionRequester.this.requestCode) {
                showRationale();
            }
        }
    };

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
        // The activity doubles as the context used for permission checks and requests.
        this.context = activity;
        requestCode = nextRequestCode();
    }

    public PermissionRequester(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        requestCode = nextRequestCode();
    }

    public void setMessageRes(int textRes){
        this.setMessage(ResourceUtils.getString2(textRes));
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void requestPermissions(String... permissions) {

        // A fragment, when given, takes precedence; the result only arrives if the host forwards
        // it to onRequestPermissionsResult.
        if(!MTPermission.hasPermission(context, permissions)){
            if (fragment != null) {
                MTPermission.bind(fragment)
                        .permissions(permissions)
                        .requestCode(requestCode)
                        .request(context);
            } else if (activity != null) {
                MTPermission.bind(activity)
                        .permissions(permissions)
                        .requestCode(requestCode)
                        .request(context);
            }
        }else{
            // When the permissions are already held, the listener is invoked directly with this
            // instance's own code, so grantListener runs before requestPermissions returns.
            this.permissionListener.onGrand(this.requestCode);
        }
    }

    public void setGrantListener(PermissionGrantListener listener){
        this.grantListener = listener;
    }


    protected void showRationale() {
        FragmentActivity act = null;
        // Prefers the activity; a fragment with no activity, such as a detached one, leaves act
        // null and no dialog is shown.
        if (this.activity != null) {
            act = activity;
        } else if (fragment != null) {
            act = fragment.getActivity();
        }

        if (act != null) {
            new Don.Builder(act)
                    .setLayoutType(5)
                    .setDimAmount(0.5f)
                    .setThemeRes(R.style.DonStyle)
                    .setMessage(message)
                    .setDismissOnTouch(false)
                    .setNegativeAction(() -> {
                        if (rationaleListener != null) {
                            rationaleListener.onCancel();
                        }
                    })
                    .setPositiveTextRes(R.string.permission_go_setting)
                    .setPositiveAction(() -> {
                        // Opens the app settings before onGoSetting is notified.
                        BitmapUtils2.openAppSettings((Activity) context);
                        if (rationaleListener != null) {
                            rationaleListener.onGoSetting();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * The fragment is checked first, matching the branch order of requestPermissions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (fragment != null) {
            MTPermission.onRequestPermissionsResult(fragment, requestCode, permissions, grantResults, permissionListener);
        } else if (activity != null) {
            MTPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults, permissionListener);
        }
    }

    private PermissionGrantListener grantListener;

    public interface PermissionGrantListener {
        void onGranted();
    }
    private RationaleListener rationaleListener;

    public interface RationaleListener {
        void onCancel();
        void onGoSetting();
    }

    /**
     * Codes start at 0 and rise by one per constructed requester across the process.
     */
    private static int nextRequestCode(){
        return requestCodeCounter.getAndIncrement();
    }

}
