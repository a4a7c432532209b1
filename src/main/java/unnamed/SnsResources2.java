/*
 * Groups fixed integer identifiers by kind into nested holder classes for layouts, strings and
 * views. The values are compile-time constants, so Java copies them into every class that reads
 * them, and changing one here needs those classes recompiled too. The string group repeats the
 * values SnsStringRes uses for the same names, but holds share_uninstalled_twitter in place of
 * that class's QQ and Tencent error entries.
 */
package unnamed;

public final class SnsResources2 {

    public static final class LayoutIds {
        public static final int lib_sns_progress_dialog = 2131361851;
        public static final int webview_content = 2131361921;
    }

    /**
     * Every name here also appears in SnsStringRes.StringIds with the same value, except
     * share_uninstalled_twitter, which only this class defines.
     */
    public static final class StringIds {
        public static final int app_name = 2131558439;
        public static final int login_again = 2131558584;
        public static final int login_cancel = 2131558585;
        public static final int login_fail = 2131558586;
        public static final int login_first = 2131558587;
        public static final int login_success = 2131558588;
        public static final int logout_success = 2131558589;
        public static final int share_cancel = 2131558611;
        public static final int share_error_appid_nofound = 2131558612;
        public static final int share_error_connect = 2131558613;
        public static final int share_error_connect_server_timeout = 2131558614;
        public static final int share_error_loadPic = 2131558615;
        public static final int share_error_params = 2131558616;
        public static final int share_error_properties = 2131558617;
        public static final int share_error_unknow = 2131558618;
        public static final int share_fail = 2131558619;
        public static final int share_processing = 2131558620;
        public static final int share_sending = 2131558621;
        public static final int share_success = 2131558622;
        public static final int share_uninstalled_twitter = 2131558627;
        public static final int sns_authorize_need = 2131558692;
        public static final int sns_loadWebPage = 2131558693;
        public static final int sns_loginFailed_checkNetwork = 2131558694;
        public static final int sns_loginFailed_tryAgain = 2131558695;
        public static final int sns_repeat_same_msg_tips = 2131558696;
        public static final int sns_waitamoment = 2131558697;
    }

    public static final class ViewIds {
        public static final int progeress = 2131230950;
        public static final int sns_webview = 2131230986;
        public static final int txt_progress = 2131231025;
    }
}
