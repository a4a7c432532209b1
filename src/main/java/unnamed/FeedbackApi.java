/*
 * Sends feedback requests to endpoints under the API host's /feedback path, each identified by the
 * device name as did, and enqueues them through BaseRequest2. createConversation posts contact and
 * message text, getConversation fetches a page of messages, and getUnreadCount turns the raw JSON
 * reply into an integer before calling the caller back.
 */
package unnamed;

import com.renvozo.partynow.framework.feedback.FeedbackConversationResponse;
import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi extends BaseRequest2 {
    /**
     * Built once when the class loads, from the API host at that moment.
     */
    private static final String feedbackUrl = (ApiHost.getApiHost() + "/feedback");

    /**
     * str is the contact detail and str2 the message text, sent as form fields in a POST.
     */
    public void createConversation(String str, String str2, AbsResponseCallback<ChatMsg> absResponse) {
        HttpRequest apiRequestBuilder = new HttpRequest();
        apiRequestBuilder.setUrl(feedbackUrl + "/create.json");
        apiRequestBuilder.addFormParam("did", AppConfigure.getDeviceName());
        apiRequestBuilder.addFormParam("contacts", str);
        apiRequestBuilder.addFormParam("content", str2);
        enqueuePost(apiRequestBuilder, absResponse);
    }

    /**
     * A null callback is allowed; both paths check it.
     */
    public void getUnreadCount(final AbsResponseCallback<Integer> absResponse) {
        HttpRequest apiRequestBuilder = new HttpRequest();
        apiRequestBuilder.setUrl(feedbackUrl + "/unread_count.json");
        apiRequestBuilder.addQueryParam("did", AppConfigure.getDeviceName());
        enqueueGet(apiRequestBuilder, new AbsResponseCallback<String>() {
            @Override
            public void handleFailure(ResponseBean bean) {
                super.handleFailure(bean);
                PartyLog.debug(FeedbackApi.this.tag, "getUnreadMsgCount->handleResponseFailure:" + bean);
                if (absResponse != null) {
                    absResponse.handleFailure(bean);
                }
            }

            @Override
            public void handleSuccess(String str) {
                super.handleSuccess(str);
                PartyLog.debug(FeedbackApi.this.tag, "getUnreadMsgCount->handleResponseSuccess:" + str);
                // If the reply is not JSON or lacks unread_count, the exception is printed and the
                // caller still gets success with 0.
                int unReadCount = 0;
                try {
                    unReadCount = new JSONObject(str).getInt("unread_count");
                    PartyLog.debug(FeedbackApi.this.tag, "getUnreadMsgCount->unReadCount:" + unReadCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (absResponse != null) {
                    absResponse.handleSuccess( unReadCount);
                }
            }
        });
    }

    /**
     * i is the page number with a fixed 20 per page; i2 is sent as min_msg_id unless it is -1,
     * which leaves it out.
     */
    public void getConversation(int i, int i2, AbsResponseCallback<FeedbackConversationResponse> absResponse) {
        HttpRequest apiRequestBuilder = new HttpRequest();
        apiRequestBuilder.setUrl(feedbackUrl + "/conversation.json");
        apiRequestBuilder.addQueryParam("did", AppConfigure.getDeviceName());
        if (i2 != -1) {
            apiRequestBuilder.addQueryParam("min_msg_id", i2);
        }
        apiRequestBuilder.addQueryParam("page", i);
        apiRequestBuilder.addQueryParam("count", 20);
        enqueueGet(apiRequestBuilder, absResponse);
    }
}
