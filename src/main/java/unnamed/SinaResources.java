/*
 * Groups fixed int constants for share, login and error messages under the nested SinaStrings
 * class. Many names and values repeat exactly in SnsLayoutResources.SnsStrings and
 * SnsResources.ShareStrings, so changing a value in one place without the others makes the copies
 * disagree. Within each group the values rise in the text order of the names rather than in
 * numeric order.
 */
package unnamed;

public final class SinaResources
{
    /**
     * Holds only static final ints, so code that uses them is compiled with the literal values; a
     * changed value reaches users only after they are recompiled.
     */
    public static final class SinaStrings
    {
        // share
        public static final int app_name = 0x7f0d0027;
        /**
         * The share group runs from share_cancel at 0x7f0d00d3 to share_success at 0x7f0d00de in
         * name order, so the listing order here does not follow the values.
         */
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

        /**
         * Login values form their own run, from login_again at 0x7f0d00b8 through logout_success
         * at 0x7f0d00bd.
         */
        public static final int login_success = 0x7f0d00bc;
        public static final int login_fail = 0x7f0d00ba;
        public static final int login_cancel = 0x7f0d00b9;
        public static final int login_again = 0x7f0d00b8;
        public static final int login_first = 0x7f0d00bb;
        public static final int logout_success = 0x7f0d00bd;

        /**
         * sina_error values follow the names as text, not as numbers: sina_error_1 is 0x7f0d00e7,
         * sina_error_10 through sina_error_19 take the next ten values, and sina_error_2 follows
         * at 0x7f0d00f2.
         */
        public static final int sina_error_1 = 0x7f0d00e7;
        public static final int sina_error_2 = 0x7f0d00f2;
        public static final int sina_error_3 = 0x7f0d00fd;
        public static final int sina_error_4 = 0x7f0d0108;
        public static final int sina_error_5 = 0x7f0d0113;
        /**
         * sina_error_6 at 0x7f0d011d lies between sina_error_59 and sina_error_60, again from text
         * order.
         */
        public static final int sina_error_6 = 0x7f0d011d;
        public static final int sina_error_7 = 0x7f0d0121;
        public static final int sina_error_8 = 0x7f0d0122;
        public static final int sina_error_9 = 0x7f0d0123;
        public static final int sina_error_10 = 0x7f0d00e8;
        public static final int sina_error_11 = 0x7f0d00e9;
        public static final int sina_error_12 = 0x7f0d00ea;
        public static final int sina_error_13 = 0x7f0d00eb;
        public static final int sina_error_14 = 0x7f0d00ec;
        public static final int sina_error_15 = 0x7f0d00ed;
        public static final int sina_error_16 = 0x7f0d00ee;
        public static final int sina_error_17 = 0x7f0d00ef;
        public static final int sina_error_18 = 0x7f0d00f0;
        public static final int sina_error_19 = 0x7f0d00f1;
        public static final int sina_error_20 = 0x7f0d00f3;
        public static final int sina_error_21 = 0x7f0d00f4;
        public static final int sina_error_22 = 0x7f0d00f5;
        public static final int sina_error_23 = 0x7f0d00f6;
        public static final int sina_error_24 = 0x7f0d00f7;
        public static final int sina_error_25 = 0x7f0d00f8;
        public static final int sina_error_26 = 0x7f0d00f9;
        public static final int sina_error_27 = 0x7f0d00fa;
        public static final int sina_error_28 = 0x7f0d00fb;
        public static final int sina_error_29 = 0x7f0d00fc;
        public static final int sina_error_30 = 0x7f0d00fe;
        public static final int sina_error_31 = 0x7f0d00ff;
        public static final int sina_error_32 = 0x7f0d0100;
        public static final int sina_error_33 = 0x7f0d0101;
        public static final int sina_error_34 = 0x7f0d0102;
        public static final int sina_error_35 = 0x7f0d0103;
        public static final int sina_error_36 = 0x7f0d0104;
        public static final int sina_error_37 = 0x7f0d0105;
        public static final int sina_error_38 = 0x7f0d0106;
        public static final int sina_error_39 = 0x7f0d0107;
        public static final int sina_error_40 = 0x7f0d0109;
        public static final int sina_error_41 = 0x7f0d010a;
        public static final int sina_error_42 = 0x7f0d010b;
        public static final int sina_error_43 = 0x7f0d010c;
        public static final int sina_error_44 = 0x7f0d010d;
        public static final int sina_error_45 = 0x7f0d010e;
        public static final int sina_error_46 = 0x7f0d010f;
        public static final int sina_error_47 = 0x7f0d0110;
        public static final int sina_error_48 = 0x7f0d0111;
        public static final int sina_error_49 = 0x7f0d0112;
        public static final int sina_error_50 = 0x7f0d0114;
        public static final int sina_error_51 = 0x7f0d0115;
        public static final int sina_error_52 = 0x7f0d0116;
        public static final int sina_error_53 = 0x7f0d0117;
        public static final int sina_error_54 = 0x7f0d0118;
        public static final int sina_error_55 = 0x7f0d0119;
        public static final int sina_error_56 = 0x7f0d011a;
        public static final int sina_error_58 = 0x7f0d011b;
        public static final int sina_error_59 = 0x7f0d011c;
        public static final int sina_error_60 = 0x7f0d011e;
        public static final int sina_error_61 = 0x7f0d011f;
        public static final int sina_error_62 = 0x7f0d0120;

        /**
         * The weibosdk_demo values form a separate run, 0x7f0d01ad to 0x7f0d01b1, again in name
         * order.
         */
        public static final int weibosdk_demo_logout_success = 0x7f0d01ae;
        public static final int weibosdk_demo_logout_failed = 0x7f0d01ad;
        public static final int weibosdk_demo_toast_auth_failed = 0x7f0d01b0;
        public static final int weibosdk_demo_toast_auth_canceled = 0x7f0d01af;
        public static final int weibosdk_demo_toast_auth_success = 0x7f0d01b1;
        /**
         * share_uninstalled_sina is 0x7f0d00e2, near the share run; this value does not appear in
         * the other two resource classes.
         */
        public static final int share_uninstalled_sina = 0x7f0d00e2;

        /**
         * These six sns_ names carry the same values in all three resource classes, 0x7f0d0124 to
         * 0x7f0d0129, continuing just after sina_error_9 at 0x7f0d0123.
         */
        public static final int sns_loadWebPage = 0x7f0d0125;
        public static final int sns_loginFailed_tryAgain = 0x7f0d0127;
        public static final int sns_waitamoment = 0x7f0d0129;
        public static final int sns_loginFailed_checkNetwork = 0x7f0d0126;
        public static final int sns_repeat_same_msg_tips = 0x7f0d0128;
        public static final int sns_authorize_need = 0x7f0d0124;
    }


}
