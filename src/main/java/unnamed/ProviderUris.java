package unnamed;

import android.content.Context;

public final class ProviderUris {
    private static String authority = null;

    /**
     * The context is used only on the first call; later calls return the cached authority whatever
     * context is passed.
     */
    public static String getAuthority(Context context) {
        return authority != null
                ? authority
                : (
                        authority = context.getPackageName() + AUTHORITY_TAIL
                );
    }

    public static String buildUri(Context context, String basePath) {
        return String.format("content://%s/%s", getAuthority(context), basePath);
    }

    private static final String AUTHORITY_TAIL = ".analytics.activityTaskProvider";
}
