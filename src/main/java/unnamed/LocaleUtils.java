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

}
