package com.renvozo.mtpermission.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method MTPermission.onRequestPermissionsResult calls for the request code value()
 * when all the requested permissions were granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGranded {
    /**
     * Runtime retention lets the annotation be found by reflection; value is the request code.
     */
    int value();
}
