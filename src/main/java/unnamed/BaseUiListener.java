/*
 * Adapts the Tencent SDK callback interface: onComplete logs every response and forwards only
 * JSONObject responses to onJsonResponse, which subclasses override, while error and cancel do
 * nothing.
 */
package unnamed;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {
	@Override
	public void onComplete(Object response) {
		SNSLog.debug("Tencent:response" + ((response != null)? response.toString(): null));
		if (response instanceof JSONObject)
			onJsonResponse((JSONObject) response);
	}

	public void onJsonResponse(JSONObject response) {
	}

	@Override
	public void onError(UiError e) {
	}

	@Override
	public void onCancel() {
	}

}
