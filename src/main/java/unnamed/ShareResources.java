/*
 * Groups fixed int ids under the nested WeixinStringIds class, one constant per message name. They
 * are compile-time constants, so their values are copied into the classes that use them when those
 * are compiled; a change here reaches other classes only after they are rebuilt.
 */
package unnamed;

public final class ShareResources {
    
    /**
     * Each name also found in WhatsappResources.WhatsappStringIds has the same value there; the
     * uninstalled entry and the weixin_ entries belong only to this class.
     */
    public static final class WeixinStringIds {
        public static final int share_error_params = 2131558616;
        public static final int share_error_unknow = 2131558618;
        public static final int share_processing = 2131558620;
        public final static int share_uninstalled_weixin = 2131558628;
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
        public static final int share_error_properties = 2131558617;
        public static final int share_fail = 2131558619;
        public static final int share_sending = 2131558621;
        public static final int share_success = 2131558622;
        public static final int sns_authorize_need = 2131558692;
        public static final int sns_loadWebPage = 2131558693;
        public static final int sns_loginFailed_checkNetwork = 2131558694;
        public static final int sns_loginFailed_tryAgain = 2131558695;
        public static final int sns_repeat_same_msg_tips = 2131558696;
        public static final int sns_waitamoment = 2131558697;
        /**
         * This value and the weixin_error_ ids below it form one unbroken run of consecutive
         * values.
         */
        public final static int weixin_errcode_deny = 2131558834;
        /**
         * Values rise in text order of the names, not numeric order: weixin_error_10 through _19
         * come before weixin_error_2, so no id can be computed from its error number.
         */
        public final static int weixin_error_1 = 2131558835;
        public final static int weixin_error_10 = 2131558836;
        public final static int weixin_error_11 = 2131558837;
        public final static int weixin_error_12 = 2131558838;
        public final static int weixin_error_13 = 2131558839;
        public final static int weixin_error_14 = 2131558840;
        public final static int weixin_error_15 = 2131558841;
        public final static int weixin_error_16 = 2131558842;
        public final static int weixin_error_17 = 2131558843;
        public final static int weixin_error_18 = 2131558844;
        public final static int weixin_error_19 = 2131558845;
        public final static int weixin_error_2 = 2131558846;
        public final static int weixin_error_20 = 2131558847;
        public final static int weixin_error_21 = 2131558848;
        public final static int weixin_error_3 = 2131558849;
        public final static int weixin_error_4 = 2131558850;
        public final static int weixin_error_5 = 2131558851;
        public final static int weixin_error_6 = 2131558852;
        public final static int weixin_error_7 = 2131558853;
        public final static int weixin_error_8 = 2131558854;
        public final static int weixin_error_9 = 2131558855;
    }
}
