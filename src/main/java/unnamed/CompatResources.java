/*
 * Resolves color state lists and drawables for a Context. From API 23 on, color state lists come
 * straight from the Context. Below that, getColorStateList first checks a per-Context cache, then
 * inflates the resource XML through ColorStateListInflater and caches the result. If neither
 * works, it falls back to ContextCompat. A cached entry is valid only while the Context's resource
 * configuration still equals the one recorded when the entry was stored. A single lock guards
 * every cache read and write.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Helper class to access {@link Context}'s resources.
 */
public final class CompatResources {

    /**
     * One TypedValue per thread, reused by isColorResource so each lookup does not allocate a new
     * one; the per-thread copy means concurrent callers never share it.
     */
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();


    /**
     * Order matters: a cache hit skips inflation entirely, and inflation returns null for plain
     * color values, which then resolve through ContextCompat instead.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        // On v23+, we can just use Resources/Context
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }

        // Returns null when there is no entry for this Context and resId, or when the entry was
        // stored under a different configuration.
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }

        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            // If we were able to inflate it, cache it
            addCachedColorStateList(context, resId, csl);
            return csl;
        }

        // Else fall back to ContextCompat
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Drawables bypass the local cache and are delegated wholly to AppCompatDrawableManager.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }


    /**
     * Returns null either for a plain color value or when XML parsing throws; the caller treats
     * both as a signal to use its fallback.
     */
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResource(context, resId)) {
            // A plain color value can't be inflated from XML
            return null;
        }
        final Resources r = context.getResources();
        final XmlResourceParser parser = r.getXml(resId);
        // The current theme is passed so that theme attribute references inside the XML resolve
        // against it.
        try {
            return ColorStateListInflater.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        }
        return null;
    }

    /**
     * Keys are held weakly, so a Context that is no longer referenced elsewhere can be collected
     * together with its cached lists; each value maps resource id to CacheEntry.
     */
    private static final WeakHashMap<Context, SparseArray<CacheEntry>> colorStateListCache =
            new WeakHashMap<>(0);
    /**
     * WeakHashMap and SparseArray are not synchronized, so every access to colorStateListCache
     * goes through this lock.
     */
    private static final Object cacheLock = new Object();

    /**
     * A stale entry is removed on lookup, so a configuration change, for example a new
     * orientation, forces a fresh inflation on the next call.
     */
    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                final CacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // If we have the entry, and it's for the correct configuration, return it
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    // Else we can remove the invalid entry
                    entries.remove(resId);
                }
            }
        }
        return null;
    }

    /**
     * Creates the per-Context SparseArray lazily on the first insert.
     */
    private static void addCachedColorStateList(Context context, int resId,
                                                ColorStateList csl) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            // The configuration at insert time is stored alongside the list;
            // getCachedColorStateList compares against it with equals.
            entries.append(resId, new CacheEntry(csl, context.getResources().getConfiguration()));
        }
    }

    /**
     * Pairs an inflated list with the configuration it was inflated under.
     */
    static class CacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CacheEntry(ColorStateList csl, Configuration config) {
            colorStateList = csl;
            configuration = config;
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue value = getTypedValue();
        // Passing true resolves reference chains, so an alias that points at a plain color is also
        // classed as a color.
        resources.getValue(resId, value, true);
        return (value.type >= TypedValue.TYPE_FIRST_COLOR_INT)
                && (value.type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueHolder.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueHolder.set(tv);
        }
        return tv;
    }
}
