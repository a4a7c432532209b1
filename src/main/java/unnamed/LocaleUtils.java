package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public class LocaleUtils {
    /**
     * Stays null until setLocaleList is called.
     */
    private static LocaleList localeList ;
    /**
     * A three-part locale of language, country and variant, all given as "TH".
     */
    public static final Locale THAI_LOCALE  = new Locale("th","TH","TH");
    public static void setLocaleList(LocaleList newLocaleList){
        localeList = newLocaleList;
    }

    /**
     * The first system locale, or the default locale before setLocaleList runs.
     */
    public static Locale getLocale() {
        return localeList != null && !localeList.isEmpty() ? localeList.get(0) : Locale.getDefault();
    }

    public static boolean isChinese() {
        return "zh".equals(getLocale().getLanguage());
    }

    /**
     * The BCP 47 tag of that locale, e.g. "en-US".
     */
    public static String getLanguageTag() {
        return getLocale().toLanguageTag();
    }

}
