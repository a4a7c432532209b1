/*
 * Builds a permission guide address by appending the app id, a fixed settings segment, and the
 * program's category and page as path segments, then an optional fragment taken from its anchor.
 */
package com.renvozo.library.camera;

import android.support.annotation.Keep;

@Keep
public class MTCameraCompat {

    public static String getPermissionGuideUrl(String appId, MTCamera.SecurityProgram program) {
        StringBuilder url = new StringBuilder("https://api.vendor.example/");
        url.append(appId);
        url.append("/setting/");
        url.append(program.getCategory());
        url.append("/");
        url.append(program.getPage());
        // An anchor of zero means no fragment; any other value is appended after a '#'.
        if (program.getAnchor() != 0) {
            url.append("#");
            url.append(program.getAnchor());
        }
        return url.toString();
    }
}
