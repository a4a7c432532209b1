/*
 * Maps an Activity to an ActivityInfo. Results are cached by the activity's hashCode and page
 * names by class, both behind soft references, so the collector may drop them and they are then
 * rebuilt. resolvePageName checks the flags bits in order: 1 for a NameProvider activity, 0x10 for
 * a Label annotation and 0x100 for the class name. A class carrying the TrackedType annotation
 * gets a null name.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts an Activity to its ActivityInfo.
 */
public class ActivityPageResolver implements Converter<Activity, ActivityInfo> {

    /**
     * Bit mask choosing which naming sources resolvePageName may use. For example, 0x111 allows
     * all three, while 0x100 alone gives every untagged class its fully qualified name.
     */
    private final int flags;
    /**
     * Per-class names. Only names taken from Label or from the class name are stored here, never a
     * NameProvider name.
     */
    private Map<Class<Activity>, SoftReference<CachedName>> classNameCache = new HashMap<Class<Activity>, SoftReference<CachedName>>();
    /**
     * ActivityInfo keyed by the activity's hashCode, which is also passed as the first
     * ActivityInfo constructor argument.
     */
    private SparseArray<SoftReference<ActivityInfo>> cache = new SparseArray<SoftReference<ActivityInfo>>();

    public ActivityPageResolver(int type) {
        flags = type;
    }

    private CachedName getCachedName(Class<Activity> clazz) {
        CachedName item = null;
        SoftReference<CachedName> soft = classNameCache.get(clazz);
        if (soft != null) {
            item = soft.get();
        }
        return item;
    }

    private void putCachedName(Class<Activity> clazz, CachedName name) {
        SoftReference<CachedName> soft = new SoftReference<CachedName>(name);
        classNameCache.put(clazz, soft);
    }

    private ActivityInfo getCachedPage(int key) {
        ActivityInfo item = null;
        SoftReference<ActivityInfo> soft = cache.get(key);
        if (soft != null) {
            item = soft.get();
        }
        return item;
    }

    private void putCachedPage(int key, ActivityInfo pageInfo) {
        SoftReference<ActivityInfo> soft = new SoftReference<ActivityInfo>(pageInfo);
        cache.put(key, soft);
    }

    private String resolvePageName(Activity activity) {
        String name = null;

        Class clazz = activity.getClass();
        // A TrackedType annotation on the class returns a null name at once, skipping every source
        // below.
        TrackedType ignore = (TrackedType) clazz.getAnnotation(TrackedType.class);

        if (ignore != null) {
            return name;
        }

        // A NameProvider name is read on every resolution and is never put in the class cache.
        if ((flags & 1) == 1) {
            if (activity instanceof NameProvider) {
                NameProvider vpv = (NameProvider) activity;
                name = vpv.getName();
            }
        }

        if (TextUtils.isEmpty(name)) {
            // The class cache is consulted only when the instance gave no name. A hit skips both
            // the annotation lookup and the class-name lookup.
            CachedName item = getCachedName(clazz);
            if (item != null) {
                name = item.name;
            } else {
                if ((flags & 0x10) == 0x10) {
                    Label label = (Label) clazz.getAnnotation(Label.class);
                    if (label != null) {
                        name = label.value();
                        putCachedName(clazz, new CachedName(name));
                    }
                }
                // Falls back to the class name when Label is absent or produced no name. With
                // neither 0x10 nor 0x100 set, the name stays null and nothing is cached.
                if (TextUtils.isEmpty(name)) {
                    if ((flags & 0x100) == 0x100) {
                        name = clazz.getName();
                        putCachedName(clazz, new CachedName(name));
                    }
                }
            }
        }

        return name;
    }

    @Override
    public ActivityInfo apply(Activity activity) {
        int id = activity.hashCode();
        ActivityInfo value = getCachedPage(id);
        if (value != null) {
            // On a cache hit only the intent is refreshed. The stored name is kept, so
            // resolvePageName is not run again for this activity.
            value.setIntent(activity.getIntent());
        } else {
            String name = resolvePageName(activity);
            // A clone of the intent is stored at first resolution, whereas a cache hit passes the
            // activity's own intent to setIntent.
            value = new ActivityInfo(id, name, (Intent) activity.getIntent().clone());
            putCachedPage(id, value);
        }

        return value;
    }

    static class CachedName {
        String name;

        CachedName(String name) {
            this.name = name;
        }
    }

}
