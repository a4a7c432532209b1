/*
 * Groups fixed int constants for styles, strings, layouts and view ids in nested classes. The
 * SnsStrings values repeat the same-named fields of SinaResources.SinaStrings and
 * SnsResources.ShareStrings, so a change must be made in every copy to keep them equal.
 */
package unnamed;

public final class SnsLayoutResources {
    /**
     * Style values run from 0x7f0e019f to 0x7f0e01a2 in the text order of their names, so
     * sns_progressdialog has the lowest.
     */
    public static final class Styles {
        public static final int sns_theme = 0x7f0e01a0;
        public static final int sns_webview = 0x7f0e01a2;
        public static final int sns_translucent = 0x7f0e01a1;
        public static final int sns_progressdialog = 0x7f0e019f;
    }

    /**
     * Every name here also appears in SinaResources.SinaStrings, with an identical value.
     */
    public static final class SnsStrings {
        // share
        public static final int app_name = 0x7f0d0027;
        public static final int share_success = 0x7f0d00de;
        public static final int share_fail = 0x7f0d00db;
        public static final int share_cancel = 0x7f0d00d3;
        public static final int share_error_unknow = 0x7f0d00da;
        public static final int share_error_params = 0x7f0d00d8;
        public static final int share_error_properties = 0x7f0d00d9;
        public static final int share_error_appid_nofound = 0x7f0d00d4;
        public static final int share_error_connect = 0x7f0d00d5;
        public static final int share_error_connect_server_timeout = 0x7f0d00d6;
        public static final int share_error_loadPic = 0x7f0d00d7;
        public static final int share_sending = 0x7f0d00dd;
        public static final int share_processing = 0x7f0d00dc;

        public static final int login_success = 0x7f0d00bc;
        public static final int login_fail = 0x7f0d00ba;
        public static final int login_cancel = 0x7f0d00b9;
        public static final int login_again = 0x7f0d00b8;
        public static final int login_first = 0x7f0d00bb;
        public static final int logout_success = 0x7f0d00bd;

        public static final int sns_loadWebPage = 0x7f0d0125;
        public static final int sns_loginFailed_tryAgain = 0x7f0d0127;
        public static final int sns_waitamoment = 0x7f0d0129;
        public static final int sns_loginFailed_checkNetwork = 0x7f0d0126;
        public static final int sns_repeat_same_msg_tips = 0x7f0d0128;
        public static final int sns_authorize_need = 0x7f0d0124;
    }

    /**
     * lib_sns_progress_dialog comes before webview_content both by name and by value.
     */
    public static final class Layouts {
        public static final int webview_content = 0x7f0a0081;
        public static final int lib_sns_progress_dialog = 0x7f0a003b;
    }

    /**
     * Ids.sns_webview and Styles.sns_webview share a name but hold different values, so the nested
     * class must be named when using either.
     */
    public static final class Ids {
        public static final int progeress = 0x7f0800e6;
        public static final int sns_webview = 0x7f08010a;
        public static final int txt_progress = 0x7f080131;
    }
}
