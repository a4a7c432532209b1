/*
 * Thin wrappers that read colors, strings, drawables and identifiers from the Resources of the
 * instance returned by MainApplication.getInstance().
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    public static Resources getResources2() {
        return MainApplication.getInstance().getResources();
    }

    public static int getColor2(int id) {
        return getResources2().getColor(id);
    }

    public static String getString2(int id) {
        return getResources2().getString(id);
    }

    public static Drawable getDrawable2(int id) {
        return getResources2().getDrawable(id);
    }

    /**
     * 根据名称获取资源ID
     *
     * @param name 资源名称
     * @param type : R.layout --> layout, R.string -->string
     * @param pkgName : R.string.app_name : your.app.pkg.name
     * @return 资源ID
     */
    public static int getResourceId(String name, String type, String pkgName) {
        // getIdentifier returns 0 when no resource matches the name, type and package.
        return getResources2().getIdentifier(name, type, pkgName);
    }

}
