/*
 * Parses a filter description in native code and wraps the returned native address in a
 * FilterData, which immediately reads the filter's values from that address.
 */
package com.renvozo.parse;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class FilterDataHelper {

    public static FilterData parserFilterData(String assetsPath, String filterPath) {
        // Both ids default to 0.
        return parserFilterData(assetsPath, filterPath, 0, 0);
    }

    public static FilterData parserFilterData(String assetsPath, String filterPath, int filterId, int randomId) {
        String path = filterPath;
        if (!TextUtils.isEmpty(path)) {
            // replaceAll treats "assets/" as a regex and removes every occurrence, not just a
            // leading prefix. For example, "assets/f/a" becomes "f/a" and "x/assets/y" becomes
            // "x/y". Null or empty paths are passed on unchanged.
            path = path.replaceAll("assets/", "");
        }

        String assetPath = assetsPath;
        if (!TextUtils.isEmpty(assetsPath)) {
            assetPath = assetsPath.replaceAll("assets/", "");
        }

        return new FilterData(nParserFilterData(assetPath, path, filterId, randomId));
    }

    private static native long nParserFilterData(String assetsPath, String filterPath, int filterId, int randomId);
}
