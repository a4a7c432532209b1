package com.renvozo.mtpermission.impl;

import android.content.Context;

import com.renvozo.mtpermission.listener.PreRequesListener;

/**
 * A permission request being built: MTPermission.bind(...).requestCode(..).permissions(..).request(..).
 */
public interface Permission {

    /**
     * Each builder call returns this Permission for chaining; request ends the chain.
     */
    Permission permissions(String... permissions);

    Permission requestCode(int requestCode);

    Permission preRequest(PreRequesListener listener);

    void request(Context context);

    /**
     * @param bellowMAppOpsChecker below Android 6.0, check the permissions through AppOpsManager
     */
    void request(Context context, boolean bellowMAppOpsChecker);
}
