/*
 * Static entry points for checking permissions, starting requests and dispatching their results.
 * init creates the shared AppOpsChecker that the AppOps checks need; bind wraps an Activity or
 * support Fragment in a new ImplPermission builder, and the request overloads chain its setters.
 * When a result arrives, the caller passes it to onRequestPermissionsResult, which collects the
 * denied permissions and, on API 23 and later, those for which the system would not show a
 * rationale. It then calls either a PermissionResultListener or, by reflection, methods on the
 * receivers annotated with PermissionNoShowRationable, PermissionDined or PermissionGranded whose
 * value equals the request code.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mtpermission.listener.PermissionResultListener;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * MTPermission
 * 系统版本小于18：权限默认都为通过的状态，未加入appOP检查
 * 系统版本为同19～22时，权限状态默认都为通过的状态：判断是否通过权限可以选择路是通过appOP检查的方式，还是选择普通的方式
 * 系统版本大于23：使用系统提供的动态权限机制
 *
 * 使用：
 * 1.
 * 在Appcation 需要调用
 *public void onCreate() {
 *       super.onCreate();
 *       MTPermission.init(this);
 *       ...
 *   }
 *
 *
 * 2.使用MTPermission 替换系统相关API
 * MTPermission.hasPermission(context,Manifest.permission.CAMERA)
 * 以上为权限机制提供两种检查方式：
 *  1）hasPermission -- 使用系统提供的权限机制进行权限检查，适合大于等于6.0的机器
 *  2） hasAppOpsPermission -- 使用AppOpsManager进行权限检查
 * 以上两种权限检查方式如果获取权限都需要使用MTPermission,但是使用了两种检查方式就不需要使用
 * MTPermission.bind();
 *
 * 3.申请权限
 * MTPermission.bind(getAtivity()).requestCode(REQUEST_CAMERA).permissions(permissions[i]).request(context);
 * 详细参考ImplPermission类
 *
 *
 */
public class MTPermission {

    private static final String TAG = "MTPermission";
    /**
     * Null until init runs; every AppOps path throws RuntimeException while it is still null.
     */
    private static AppOpsChecker sAppOpsChecker;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private MTPermission() {
        //retain
    }

    /**
     * 必须先调用此方法
     * @param applicationContext
     */
    public static void init(Context applicationContext) {
        // Each call replaces the shared checker, so the last context passed wins.
        sAppOpsChecker = new AppOpsChecker(applicationContext);
    }

    public static boolean hasPermission(@NonNull Context context,@NonNull String... permissions){
        // Never uses AppOps, so it needs no prior init.
        return hasPermission(context,false , permissions);
    }

    /**
     * 是否有此权限（API18~22，默认的是存在此权限的）
     *
     * @param context
     * @param permissions
     * @param useAppOps 是否使用AppOps 权限检查机制
     * @return
     */
    public static boolean hasPermission(@NonNull Context context, boolean useAppOps,@NonNull String... permissions) {
        // Starts true, so below API 18, and for an empty permission list on any level, the answer
        // is true.
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT>=18){
            if(Build.VERSION.SDK_INT>=18&&Build.VERSION.SDK_INT<23){
                // On API 18 to 22 the answer is true unless useAppOps asks for an AppOps check.
                if(!useAppOps){
                    hasPermissions = true;
                }else{
                    if(sAppOpsChecker==null){
                        throw new RuntimeException("You should init MTPermission in Application first");
                    }
                    //6.0 以下手机, 使用 AppOpsChecker 的方式检查 dangerous 权限
                    List<String> dinedList = new ArrayList<>();
                    // Same decision as ImplPermission's AppOps branch: MODE_ALLOWED passes,
                    // MODE_DEFAULT passes only for entries of sDefaultAllowedAppOps, any other
                    // mode fails, and the answer is true only when no permission fails.
                    for(String p : permissions){
                        int hasPermission = sAppOpsChecker.checkOpNoThrow(p,context.getPackageName());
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
                            }
                        }
                    }
                    hasPermissions = dinedList.isEmpty();
                }
            }else{
                // Stops at the first permission that is not granted. Example: [CAMERA granted,
                // READ_CONTACTS denied] returns false after the second check; with every one
                // granted the loop ends true.
                for(String per : permissions){
                    hasPermissions = ContextCompat.checkSelfPermission(context,per)==PackageManager.PERMISSION_GRANTED;
                    if(!hasPermissions){
                        break;
                    }
                }
            }
        }
        return hasPermissions;
    }


    public static boolean hasAppOpsPermission(@NonNull Context context,
                                                String permission) {
        boolean hasAppOpsPermission = true;
        // Needs init on every API level, even where no check is made.
        if (sAppOpsChecker == null) {
            throw new RuntimeException("You should init MTPermission in Application first");
        }
        // Below API 23 the answer is always true; from 23 it is true only when the mode is
        // MODE_ALLOWED.
        if (Build.VERSION.SDK_INT >= 23) {
            hasAppOpsPermission = sAppOpsChecker.checkOpNoThrow(permission, context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        }
        return hasAppOpsPermission;
    }

    public static Permission bind(Activity activity) {
        // Each call returns a fresh builder, so settings from an earlier request never carry over.
        return (new ImplPermission(activity));
    }

    /**
     * Only the support Fragment is accepted here; a platform Fragment cannot be bound through
     * these methods.
     */
    public static Permission bind(Fragment fragment) {
        return (new ImplPermission(fragment));
    }

    public static void request(Context context,Fragment fragment, int REQUEST_CAMERA, PreRequesListener preRequesListener,
            String... permissions) {
        // Uses request without the AppOps flag, so API 19 to 22 reports every permission granted.
        bind(fragment).requestCode(REQUEST_CAMERA).permissions(permissions)
                .preRequest(preRequesListener).request(context);
    }

    public static void request(Context context,Activity activity, int requsetCode, PreRequesListener preRequesListener,
            String... permissions) {
        bind(activity).requestCode(requsetCode).permissions(permissions).preRequest(preRequesListener).request(context);
    }

    /**
     *
     * @param context
     * @param fragment
     * @param REQUEST_CAMERA
     * @param preRequesListener
     * @param bellowMAppOpsChecker 是六点以下是使用AppOpsManager进行检查权限
     * @param permissions
     */
    public static void request(Context context, Fragment fragment, int REQUEST_CAMERA,
            PreRequesListener preRequesListener, boolean bellowMAppOpsChecker ,String... permissions) {
        // bellowMAppOpsChecker only changes the outcome on API 19 to 22; other levels ignore it.
        bind(fragment).requestCode(REQUEST_CAMERA).permissions(permissions)
                .preRequest(preRequesListener).request(context,bellowMAppOpsChecker);
    }

    /**
     *
     * @param context
     * @param activity
     * @param requsetCode
     * @param preRequesListener
     * @param bellowMAppOpsChecker 是六点以下是使用AppOpsManager进行检查权限
     * @param permissions
     */
    public static void request(Context context,Activity activity, int requsetCode, PreRequesListener preRequesListener,
            boolean bellowMAppOpsChecker ,String... permissions) {
        bind(activity).requestCode(requsetCode).permissions(permissions).preRequest(preRequesListener).request(context,bellowMAppOpsChecker);
    }

    //=====================METHOD CALLBACK====================
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(@NonNull Object object, int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults, PermissionResultListener listener) {
        // An empty receiver array means only the listener can be notified.
        onRequestPermissionsResult(object, requestCode, permissions, grantResults, listener,new Object[0]);
    }

    public static void onRequestPermissionsResult(@NonNull Object object, int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults, Object... recivers) {
        // With a null listener, results go to the annotated methods of each receiver.
        onRequestPermissionsResult(object, requestCode, permissions, grantResults, null, recivers);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(@NonNull Object object, int requestCode,
            @NonNull String[] permissiosns, @NonNull int[] grantResults, PermissionResultListener listener,
            Object... reciver) {
        // grantResults and the permission array pair by index, and the loop runs over
        // grantResults' length.
        List<String> dinedPers = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                dinedPers.add(permissiosns[i]);
            }
        }

        List<String> noShowPers = new ArrayList<>();
        // Below API 23 this list stays empty, so the no-rationale branch cannot be taken there.
        if (Build.VERSION.SDK_INT >= 23) {
            // The object must be an Activity or a support Fragment here, otherwise
            // IllegalArgumentException is thrown.
            noShowPers = getShouldShowRationalePermissions(object,
                    dinedPers.toArray(new String[dinedPers.size()]));
        }

        // The no-rationale branch takes priority over the denied branch when someone can receive
        // it, and the listener takes priority over the receivers. Example: CAMERA denied with its
        // rationale suppressed and a listener given calls onNoShowRationable(code, [CAMERA],
        // [CAMERA]), and onDined is not called.
        if (noShowPers.size() > 0 && (listener != null || (reciver != null && reciver.length > 0))) {
            if (listener != null) {
                listener.onNoShowRationable(requestCode, dinedPers.toArray(new String[dinedPers.size()]),
                        noShowPers.toArray(new String[noShowPers.size()]));
            } else {
                for (Object o : reciver) {
                    runNoShowRationableMethos(o, requestCode, dinedPers.toArray(new String[dinedPers.size()]),
                            noShowPers.toArray(new String[noShowPers.size()]));
                }
            }
        }else{
            // Without a listener, each receiver gets either its PermissionDined methods with the
            // denied array or its PermissionGranded methods with no arguments.
            if (listener == null) {
                if (dinedPers.size() > 0) {
                    for (Object o : reciver) {
                        runDinedAnnotatedMethods(o, requestCode, dinedPers.toArray(new String[dinedPers.size()]));
                    }
                } else {
                    for (Object o : reciver) {
                        runGrandedAnnotatedMethods(o, requestCode);
                    }
                }
            } else {
                // With a listener, onDined gets the denied array, or onGrand is called when
                // nothing was denied.
                if (dinedPers.size() > 0) {
                    listener.onDined(requestCode, dinedPers.toArray(new String[dinedPers.size()]));
                } else {
                    listener.onGrand(requestCode);
                }
            }
        }


    }

    private static void runNoShowRationableMethos(Object object, int requestCode, String[] dineds,
            String[] noShowPers) {
        // getDeclaredMethods covers only the receiver's own class, so annotated methods inherited
        // from a superclass are never called; every method whose annotation value matches is
        // called.
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(
                    PermissionNoShowRationable.class)) {
                PermissionNoShowRationable anno =
                        method.getAnnotation(PermissionNoShowRationable.class);
                int reqcode = anno.value();
                if (reqcode == requestCode) {
                    try {
                        // Allows private annotated methods to be invoked.
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        // Receives two arguments: the denied permissions and the subset whose
                        // rationale would not be shown.
                        method.invoke(object,dineds, noShowPers);
                    } catch (IllegalAccessException e) {
                        // Failures are logged and the scan goes on to the next method.
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    private static void runGrandedAnnotatedMethods(Object object, int requestCode) {
        // Same declared-method scan as for the no-rationale case, but matching methods are called
        // with no arguments.
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(
                    PermissionGranded.class)) {
                PermissionGranded anno =
                        method.getAnnotation(PermissionGranded.class);
                int reqcode = anno.value();
                if (reqcode == requestCode) {
                    try {
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        method.invoke(object);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    private static void runDinedAnnotatedMethods(Object object, int requestCode, String[] dineds) {
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(
                    PermissionDined.class)) {
                PermissionDined anno =
                        method.getAnnotation(PermissionDined.class);
                int reqcode = anno.value();
                if (reqcode == requestCode) {
                    try {
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        // The cast passes the array as one argument instead of spreading it into
                        // invoke's varargs.
                        method.invoke(object, (Object) dineds);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    static List<String> getShouldShowRationalePermissions(@NonNull Object object,
            @NonNull String... perms) {
        // Collects each permission for which shouldShowRequestPermissionRationale returns false;
        // an empty input returns an empty list.
        List<String> rationalePermissions = new ArrayList<>();
        if (object instanceof Activity) {
            for (String permission : perms) {
                if (!((Activity) object).shouldShowRequestPermissionRationale(permission)) {
                    rationalePermissions.add(permission);
                }
            }
        } else if (object instanceof Fragment) {
            for (String permission : perms) {
                if (!((Fragment) object).shouldShowRequestPermissionRationale(
                        permission)) {
                    rationalePermissions.add(permission);
                }
            }
        } else {
            // Platform Fragments and any other type end here, even on API 23 and later.
            throw new IllegalArgumentException(
                    "The " + object.getClass().getName() + " is not support.");
        }
        return rationalePermissions;
    }
}
