/*
 * Holds the SNS string identifiers as compile-time int constants in one nested holder class, so
 * callers that read them get the values copied in at compile time. It covers the shared login,
 * share and status messages plus a run of Tencent error entries. Its values agree with
 * SnsResources2.StringIds for every name the two classes share.
 */
package unnamed;

public final class SnsStringRes {

    /**
     * Apart from the Tencent error run, this group differs from SnsResources2.StringIds only in
     * having share_uninstalled_qq where that class has share_uninstalled_twitter.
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
        /**
         * Its value is two below that of share_uninstalled_twitter in SnsResources2, so the two
         * entries are distinct ids rather than aliases.
         */
        public static final int share_uninstalled_qq = 2131558625;
        public static final int sns_authorize_need = 2131558692;
        public static final int sns_loadWebPage = 2131558693;
        public static final int sns_loginFailed_checkNetwork = 2131558694;
        public static final int sns_loginFailed_tryAgain = 2131558695;
        public static final int sns_repeat_same_msg_tips = 2131558696;
        public static final int sns_waitamoment = 2131558697;
        /**
         * The tencent_error entries are listed in text order of their names, so 10 to 19 come
         * between 1 and 2, and the values climb along that order: tencent_error_1 is 2131558703,
         * tencent_error_10 is 2131558704 and tencent_error_2 is 2131558714. The suffix number
         * therefore cannot be turned into an id by adding it to a base value.
         */
        public static final int tencent_error_1 = 2131558703;
        public static final int tencent_error_10 = 2131558704;
        public static final int tencent_error_11 = 2131558705;
        public static final int tencent_error_12 = 2131558706;
        public static final int tencent_error_13 = 2131558707;
        public static final int tencent_error_14 = 2131558708;
        public static final int tencent_error_15 = 2131558709;
        public static final int tencent_error_16 = 2131558710;
        public static final int tencent_error_17 = 2131558711;
        public static final int tencent_error_18 = 2131558712;
        public static final int tencent_error_19 = 2131558713;
        public static final int tencent_error_2 = 2131558714;
        public static final int tencent_error_20 = 2131558715;
        public static final int tencent_error_21 = 2131558716;
        public static final int tencent_error_22 = 2131558717;
        public static final int tencent_error_23 = 2131558718;
        public static final int tencent_error_24 = 2131558719;
        public static final int tencent_error_25 = 2131558720;
        public static final int tencent_error_26 = 2131558721;
        public static final int tencent_error_3 = 2131558722;
        public static final int tencent_error_4 = 2131558723;
        public static final int tencent_error_5 = 2131558724;
        public static final int tencent_error_6 = 2131558725;
        public static final int tencent_error_7 = 2131558726;
        public static final int tencent_error_8 = 2131558727;
        public static final int tencent_error_9 = 2131558728;
    }
}
