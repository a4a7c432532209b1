/*
 * Pairs a numeric code with a message. fromCode fills the message from string resources according
 * to the code.
 */
package unnamed;

import android.content.Context;

public class PlatformError {
	private int code;
	private String message;

	public PlatformError() {
		this(0, null);
	}
	
	public PlatformError(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public static PlatformError fromCode(Context context, int code) {
		String message = null;
		// -1012, -1010 and -1009 get an empty message; any code not listed, for example -1006,
		// falls to the generic unknown-error string.
		switch (code) {
			case 0:
				message = context.getString(SnsLayoutResources.SnsStrings.share_success);
				break;
			case -1012:
				message = "";
				break;
			case -1003:
				message = context.getString(SnsLayoutResources.SnsStrings.login_first);
				break;
			case -1002:
				message = context.getString(SnsLayoutResources.SnsStrings.login_again);
				break;
			case -1010:
			case -1009:
				message = "";
				break;
			case -1004:
				message = context.getString(SnsLayoutResources.SnsStrings.share_error_params);
				break;
			case -1005:
				message = context.getString(SnsLayoutResources.SnsStrings.share_error_connect);
				break;
			default:
				message = context.getString(SnsLayoutResources.SnsStrings.share_error_unknow);
				break;
		}
		return new PlatformError(code, message);
	}
}
