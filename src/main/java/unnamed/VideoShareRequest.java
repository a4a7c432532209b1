/*
 * Builds HTTP requests against the API host. One posts an uploaded video's URL, cover, width,
 * height and duration as form fields to the feed create endpoint. The other fetches share content
 * with a GET that has no parameters. Both return their result through a callback typed for
 * SharePageGenerateResponse.
 */
package unnamed;

import com.renvozo.partynow.community.model.SharePageGenerateResponse;
import com.renvozo.partynow.community.model.VideoUploadParamBean;

/**
 * 分享页请求类
 */

public class VideoShareRequest extends BaseRequest2 {

    /**
     * Both URLs are computed once, when the class is initialized, so a later change of API host
     * does not reach them.
     */
    private static final String feedUrl = ApiHost.getApiHost() + "/feed";
    private static final String shareUrl = ApiHost.getApiHost() + "/share";

    /**
     * 生成feed分享
     */
    public void createVideoFeed(VideoUploadParamBean paramBean, AbsResponseCallback<SharePageGenerateResponse> callback) {
        HttpRequest request = new HttpRequest();
        request.setUrl(feedUrl + "/create.json");
        request.addFormParam("video_url", paramBean.getVideo_url());
        request.addFormParam("cover_url", paramBean.getCover_url());
        request.addFormParam("width", paramBean.getWidth());
        request.addFormParam("height", paramBean.getHeight());
        request.addFormParam("duration", paramBean.getDuration());
        enqueuePost(request, callback);
    }

    /**
     * 获取分享包内容详情
     */
    public void getShareContent( AbsResponseCallback<SharePageGenerateResponse> callback) {
        HttpRequest request = new HttpRequest();
        request.setUrl(shareUrl + "/content.json");
        enqueueGet(request, callback);
    }
}
