/*
 * Builds and runs a permission request for one bound Activity or Fragment: callers set
 * permissions, request code and an optional pre-request listener through chained setters, then
 * call request. Below API 19 every permission is reported granted; from 19 to 22 the result is
 * either all granted or derived from AppOpsChecker modes; from 23 the system dialog is shown only
 * for permissions not yet granted. Results that need no dialog are delivered by calling the bound
 * object's own onRequestPermissionsResult, so synthesized and real results reach one handler.
 * permissions must be called before request because mPermissions starts null.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.util.ArrayList;
import java.util.List;

public class ImplPermission implements Permission {

    /**
     * The full list set by permissions; synthesized results cover all of it, in this order.
     */
    private String[] mPermissions;

    /**
     * Passed unchanged to the pre-request listener and to every result callback; stays -1 if
     * requestCode is never called.
     */
    private int mRequestCode = -1;

    /**
     * The object that results are checked against and delivered to; set once in the constructor
     * and never null.
     */
    private Object mRequstObject;

    /**
     * Optional; only consulted on API 23 and later, and when null the request goes ahead.
     */
    private PreRequesListener mPreRequestListener;

    /**
     * Written only on the API 23+ path, where it holds the subset of permissions sent to the
     * system dialog.
     */
    private String[] mDeniedPermissions;

    public ImplPermission(Object obj) {
        // Any non-null object is accepted here; whether it is an Activity or a Fragment is checked
        // only when a permission is checked, requested or delivered.
        if (obj == null) {
            throw new IllegalArgumentException("You should bind Activity or Fragment");
        }
        mRequstObject = obj;
    }

    @Override
    public Permission permissions(String... permissions) {
        // A null array is rejected, but an empty one is accepted and leads to empty result arrays.
        if (permissions == null) {
            throw new IllegalArgumentException("The permissions can not be null.");
        }
        mPermissions = permissions;
        return this;
    }

    @Override
    public Permission requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    @Override
    public Permission preRequest(PreRequesListener listener) {
        mPreRequestListener = listener;
        return this;
    }

    @Override
    public void request(Context context) {
        request(context,false);
    }

    @Override
    public void request(Context context , boolean bellowMAppOpsChecker) {
        // Before API 19 nothing is checked: one PERMISSION_GRANTED per permission is delivered at
        // once.
        if (Build.VERSION.SDK_INT < 19) {
            int[] grantResults = new int[mPermissions.length];
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            invokeOnRequestPermissionsResult(mRequstObject,mRequestCode,mPermissions,grantResults);
        }else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT<23){
            // Without the AppOps flag, API 19 to 22 behaves like the branch below 19.
            if(!bellowMAppOpsChecker){
                int[] grantResults = new int[mPermissions.length];
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                invokeOnRequestPermissionsResult(mRequstObject,mRequestCode,mPermissions,grantResults);
            }else{
                // Each permission's AppOps mode decides its result: MODE_ALLOWED grants,
                // MODE_DEFAULT grants only when the permission string appears in
                // sDefaultAllowedAppOps, and any other mode denies. Example: a permission in
                // MODE_DEFAULT that is not in that list gets PERMISSION_DENIED at its own index.
                AppOpsChecker checker = new AppOpsChecker(context);
                List<String> dinedList = new ArrayList<>();
                // Indexes match mPermissions, so the callback can pair each result with its
                // permission.
                int[] grantResults = new int[mPermissions.length];
                for(int i = 0 ; i < mPermissions.length ; i++){
                    String p = mPermissions[i];
                    int hasPermission = checker.checkOpNoThrow(p,context.getPackageName());
                    boolean hasGranted = hasPermission == AppOpsManager.MODE_ALLOWED;
                    if(!hasGranted){
                        boolean isInnerPermission=false;
                        if(hasPermission==AppOpsManager.MODE_DEFAULT){
                            for(String defaultAllowObserverOps:AppOpsChecker.sDefaultAllowedAppOps){
                                if(p.equals(defaultAllowObserverOps)){
                                    isInnerPermission = true;
                                    break;
                                }
                            }
                        }
                        if(!isInnerPermission){
                            dinedList.add(p);
                            grantResults[i] = PackageManager.PERMISSION_DENIED;
                        }else{
                            grantResults[i] = PackageManager.PERMISSION_GRANTED;
                        }
                    }else{
                        grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    }
                }
                invokeOnRequestPermissionsResult(mRequstObject,mRequestCode,mPermissions,grantResults);
            }
        }else {
            // From API 23 the listener can cancel: if onPreRequest returns false, nothing is
            // requested and no result is delivered at all.
            boolean preRequest = true;
            if (mPreRequestListener != null) {
                preRequest = mPreRequestListener.onPreRequest(mRequestCode);
            }
            if (preRequest) {
                // Only permissions not yet granted go to the system dialog; its answer reaches the
                // bound object's onRequestPermissionsResult through the platform and covers only
                // that subset.
                mDeniedPermissions = getDeniedPermissions(mRequstObject, mPermissions);
                if (mDeniedPermissions.length > 0) {
                    invokeRequestPermissions(mRequstObject, mRequestCode, mDeniedPermissions);
                } else {
                    // Everything is already granted, so a result for the full list is synthesized
                    // without showing a dialog.
                    int[] grantResults = new int[mPermissions.length];
                    for (int i = 0; i < grantResults.length; i++) {
                        grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    }
                    invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, grantResults);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void invokeRequestPermissions(@NonNull Object object,
            int requestCode, @NonNull String... permissions) {
        // Runs first so an unsupported object throws instead of being silently skipped by the
        // instanceof chain below.
        checkCallingObjectSuitability(object);

        if (object instanceof Activity) {
            ((Activity) object).requestPermissions(permissions, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permissions, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Keeps input order. Example: [CAMERA, RECORD_AUDIO] with only CAMERA granted returns
     * [RECORD_AUDIO]; an empty input returns an empty array.
     */
    static String[] getDeniedPermissions(@NonNull Object object, @NonNull String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (checkPermission(object, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    @TargetApi(Build.VERSION_CODES.M)
    static int checkPermission(@NonNull Object object, @NonNull String perm) {
        int result;
        // An Activity is asked directly, while either kind of Fragment is checked against the
        // Activity returned by getActivity.
        checkCallingObjectSuitability(object);
        if (object instanceof Activity) {
            result = ((Activity) object).checkSelfPermission(perm);
        } else if (object instanceof Fragment) {
            result = ContextCompat.checkSelfPermission(((Fragment) object).getActivity(), perm);
        } else if (object instanceof android.app.Fragment) {
            result = ContextCompat.checkSelfPermission(((android.app.Fragment) object).getActivity(), perm);
        } else {
            throw new RuntimeException("please request permission bind activity or fragment");
        }
        return result;
    }

    /**
     * Activities, support Fragments and platform Fragments (API 23+) receive the synthesized
     * result here.
     */
    private static void invokeOnRequestPermissionsResult(Object object,
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // A platform Fragment below API 23 never gets past this check, so the last branch below
        // only runs on 23 and later.
        checkCallingObjectSuitability(object);
        if (object instanceof Activity) {
            if (Build.VERSION.SDK_INT >= 23) {
                ((Activity) object).onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            } else {
                // Below API 23 an Activity gets the result only if it implements
                // ActivityCompat.OnRequestPermissionsResultCallback; otherwise the result is
                // dropped.
                if (object instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback) object)
                            .onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } else if (object instanceof Fragment) {
            ((Fragment) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (object instanceof android.app.Fragment && Build.VERSION.SDK_INT >= 23) {
            ((android.app.Fragment) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The single gate for invokeRequestPermissions, checkPermission and
     * invokeOnRequestPermissionsResult: it throws NullPointerException for null and
     * IllegalArgumentException for anything other than an Activity, a support Fragment, or a
     * platform Fragment on API 23 or later.
     */
    private static void checkCallingObjectSuitability(@Nullable Object object) {
        if (object == null) {
            throw new NullPointerException("Activity or Fragment should not be null");
        }

        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof Fragment;
        boolean isAppFragment = object instanceof android.app.Fragment;
        // A platform Fragment is accepted only from API 23, the level at which its
        // requestPermissions and checkSelfPermission-related callbacks exist.
        boolean isMinSdkM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // Make sure Object is an Activity or Fragment
        if (!(isSupportFragment || isActivity || (isAppFragment && isMinSdkM))) {
            if (isAppFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }
}
