package com.renvozo.mtpermission.listener;

/**
 * Result of a permission request, in place of annotated methods.
 */
public interface PermissionResultListener {

    void onGrand(int requestCode);

    void onDined(int requestCode, String[] dinedPermissions);

    /**
     * noShowPermissions are those denied with "don't ask again".
     */
    void onNoShowRationable(int requestCode, String[] dinedPermissions, String[] noShowPermissions);
}
