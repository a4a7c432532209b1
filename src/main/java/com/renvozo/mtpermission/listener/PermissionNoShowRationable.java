package com.renvozo.mtpermission.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method MTPermission.onRequestPermissionsResult calls for the request code value()
 * when some were denied with "don't ask again"; it takes the denied and those permissions (String[], String[]).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionNoShowRationable {
    /**
     * Must equal the code given to requestCode; the method takes two String arrays, denied first.
     */
    int value();
}
