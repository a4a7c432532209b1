package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {

    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * 获取fontName对于的Typeface
     *
     * @param context  上下文
     * @param fontName 字体名称 1.包含SystemFont类开头则为系统字体,加载系统Typeface 2.'/'或者'file://'开头则为文件
     *                 路径,加载文件Typeface 3.其他为assets下文件,加载assets下字体
     * @return 字体Typeface
     */
    public static Typeface loadTypeface(Context context, String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }

        Typeface typeface = getCachedTypeface(fontName);
        if (typeface != null) {
            return typeface;
        }
        try {
            if (fontName.startsWith("/") || fontName.startsWith("file://")) {
                typeface = Typeface.createFromFile(fontName.startsWith("file://")
                        ? fontName.substring("file://".length()) : fontName);
            } else {
                // Only the three exact names return a typeface; other names containing
                // "SystemFont" fall through to the asset lookup.
                typeface = getSystemTypeface(fontName);
                if (typeface == null) {
                    if (context == null) {
                        // With no Context, assets can't be read, so null is returned and nothing
                        // is cached.
                        return null;
                    }
                    String assetPath = fontName;
                    if (fontName.startsWith("assets/")) {
                        // replace removes every occurrence of "assets/", not only the leading one.
                        assetPath = fontName.replace("assets/", "");
                    }
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                }
            }
        } catch (Exception e) {
            // The error is printed and the typeface stays null, so nothing is cached.
            e.printStackTrace();
        }

        if (typeface != null) {
            cacheTypeface(fontName, typeface);
        }
        return typeface;
    }

    public static Typeface getSystemTypeface(String fontName) {
        Typeface typeface = null;
        if (!TextUtils.isEmpty(fontName) && fontName.contains("SystemFont")) {
            switch (fontName) {
                case "SystemFont":
                    // All three styles are built on the SERIF family.
                    typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                    break;
                case "BoldSystemFont":
                    typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                    break;
                case "ItalicSystemFont":
                    typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                    break;
                default:
                    break;
            }
        }
        return typeface;
    }

    private static Typeface getCachedTypeface(String fontName) {
        return typefaceCache.get(fontName);
    }

    private static void cacheTypeface(String fontName, Typeface typeface) {
        typefaceCache.put(fontName, typeface);
    }


}
