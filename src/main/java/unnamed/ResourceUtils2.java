/*
 * Looks up app resources by their name string through Resources.getIdentifier in the application's
 * own package. A missing string gives an empty string and a warning, while a missing drawable
 * throws RuntimeException.
 */
package unnamed;

import android.app.Application;

public class ResourceUtils2 {

    public static String getStringByName(String id) {
        final Application application = MainApplication.getInstance();
        int resId = application.getResources().getIdentifier(id, "string",
                application.getPackageName());
        if (resId == 0) {
            PartyLog.warn("ResourceUtils","getStringByRid->id为"+id+"string id 不存在");
            return "";
        }
        String muString = application.getResources().getString(resId);
        return muString;
    }

    public static int getDrawableId(String id){
        final Application application = MainApplication.getInstance();
        int resId = application.getResources().getIdentifier(id, "drawable",
                application.getPackageName());
        if (resId == 0) {
            throw new RuntimeException("id为"+id+"Drawable id 不存在");
        }
        return resId;
    }

}
