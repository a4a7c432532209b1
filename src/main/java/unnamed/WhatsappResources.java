/*
 * Holds fixed int ids under the nested WhatsappStringIds class, one per message name; as
 * compile-time constants, their values are copied into the classes that use them when those
 * compile.
 */
package unnamed;

public final class WhatsappResources {
	/**
	 * Each name also in ShareResources.WeixinStringIds has the same value there;
	 * share_uninstalled_whatsapp is the only entry unique to this class.
	 */
	public static final class WhatsappStringIds {
		/**
		 * One above the value of share_uninstalled_weixin.
		 */
		public final static int share_uninstalled_whatsapp = 2131558629;
		public final static int app_name = 2131558439;
		public final static int login_again = 2131558584;
		public final static int login_cancel = 2131558585;
		public final static int login_fail = 2131558586;
		public final static int login_first = 2131558587;
		public final static int login_success = 2131558588;
		public final static int logout_success = 2131558589;
		public final static int share_cancel = 2131558611;
		public final static int share_error_appid_nofound = 2131558612;
		public final static int share_error_connect = 2131558613;
		public final static int share_error_connect_server_timeout = 2131558614;
		public final static int share_error_loadPic = 2131558615;
		public final static int share_error_params = 2131558616;
		public final static int share_error_properties = 2131558617;
		public final static int share_error_unknow = 2131558618;
		public final static int share_fail = 2131558619;
		public final static int share_processing = 2131558620;
		public final static int share_sending = 2131558621;
		public final static int share_success = 2131558622;
		public final static int sns_authorize_need = 2131558692;
		public final static int sns_loadWebPage = 2131558693;
		public final static int sns_loginFailed_checkNetwork = 2131558694;
		public final static int sns_loginFailed_tryAgain = 2131558695;
		public final static int sns_repeat_same_msg_tips = 2131558696;
		public final static int sns_waitamoment = 2131558697;
	}
}
