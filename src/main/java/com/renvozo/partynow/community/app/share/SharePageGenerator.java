/*
 * Turns a rendered video file and its cover image into a generated share page by uploading both
 * files and then asking the server to create a video feed, reporting progress, errors and the
 * result to a listener registered per render path. generate checks the network and the inputs,
 * then reuses a cached generated response, or already-uploaded URLs, before it starts both uploads
 * through one shared UploadCallback. Once both uploads have succeeded, requestGeneration sends the
 * request and caches its response. requestResponse reads and fills the same response cache for a
 * share id. The three URL and response caches are written to and restored from a Parcel, but
 * registered listeners are not.
 */
package com.renvozo.partynow.community.app.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.partynow.community.model.SharePageGenerateResponse;
import com.renvozo.partynow.community.model.VideoUploadParamBean;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AbsResponseCallback;
import unnamed.BaseApplication;
import unnamed.R;
import unnamed.MediaUploader;
import unnamed.NetworkUtils;
import unnamed.PartyLog;
import unnamed.ResourceUtils;
import unnamed.SystemUtils2;
import unnamed.VideoShareRequest;

public class SharePageGenerator implements Parcelable {

    /**
     * All four maps are keyed by the local render (video) path, stay null until their first put,
     * and are created lazily on that put.
     */
    private Map<String /*render_path*/, String /*video_url*/> responses;
    private Map<String /*render_path*/, String /*cover_url*/> coverUrls;
    private Map<String /*render_path*/, SharePageGenerateResponse /*generate_link_url*/> videoUrls;
    private Map<String /*render_path*/, GenerateListener> callbacks;

    /**
     * Looks up the cached generate response for the key, or returns null when nothing has been
     * cached yet.
     */
    private SharePageGenerateResponse getResponse(String renderPath) {
        return videoUrls == null ? null : videoUrls.get(renderPath);
    }

    private String getVideoUrl(String renderPath) {
        return responses == null ? null : responses.get(renderPath);
    }

    private String getCoverUrl(String renderPath) {
        return coverUrls == null ? null : coverUrls.get(renderPath);
    }

    /**
     * Negative codes passed to onError: -4 means no network, -10/-20 mean an empty video/cover
     * path, and -11/-21 mean the video/cover file does not exist. A null listener makes
     * checkParams fail, so the call then does nothing after the network check.
     */
    public void generate(final String renderPath, final String coverPath, int width, int height,long duration,
                         final GenerateListener listener) {

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            if (null != listener) {
                listener.onError(-4);
            }
            return;
        }
        if (!checkParams(renderPath, coverPath, listener)) {
            return;
        }

        // A cached response already marked as generated is delivered straight to onSuccess2, and
        // no upload or request follows.
        if (!checkCachedResponse(renderPath, coverPath, listener)) {
            return;
        }

        // Must come before fillCachedUrls and startUpload, because requestGeneration and the
        // upload callbacks look the listener up in callbacks by video path. A second call for the
        // same path replaces the earlier listener.
        putCallback(renderPath, listener);

        final VideoUploadParamBean uploadBean = createUploadParam(renderPath, coverPath, width,height,duration);
        // When both URLs from an earlier upload are cached, fillCachedUrls goes straight to the
        // generate request and returns false, so nothing is uploaded again.
        if (!fillCachedUrls(uploadBean, listener)) {
            return;
        }

        startUpload(uploadBean);
    }

    /**
     * A response already cached under sId is returned at once, even one that generate has not
     * marked as generated. Otherwise onStart fires and the fetched result is cached under sId.
     */
    public void requestResponse(final String sId, final RequestCallback callback) {

        SharePageGenerateResponse response = getResponse(sId);
        if (null != response) {
            if (null != callback) {
                callback.onSuccess3(response);
            }
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            if (null != callback) {
                callback.onError(-4);
            }
            return;
        }

        if (null != callback) {
            callback.onStart();
        }
        // The request holds the callback weakly. If the caller's callback has been collected
        // before the reply arrives, the result is still cached but nobody is notified.
        final WeakReference<RequestCallback> weakRef = new WeakReference<RequestCallback>(callback);

        new VideoShareRequest().getShareContent(new AbsResponseCallback<SharePageGenerateResponse>() {
            @Override
            public void handleSuccess(SharePageGenerateResponse value) {
                super.handleSuccess(value);

                if (videoUrls == null) {
                    videoUrls = new HashMap<>();
                }
                videoUrls.put(sId, value);
                final RequestCallback callback = weakRef.get();
                if (null != callback) {
                    callback.onSuccess3(value);
                }
            }

            @Override
            public void handleFailure(ResponseBean bean) {
                super.handleFailure(bean);
                // Failures split into -4 for a network error and -5 for any other failure, the
                // same mapping requestGeneration uses.
                final int errorCode = bean.isNetworkError() ? -4 : -5;
                final RequestCallback callback = weakRef.get();
                if (null != callback) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    private void putCallback(String renderPath, GenerateListener listener) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        callbacks.put(renderPath, listener);
    }

    private VideoUploadParamBean createUploadParam(final String renderPath, final String coverPath, int width, int height,long duration) {
        final VideoUploadParamBean uploadBean = new VideoUploadParamBean();
        uploadBean.setCover_path(coverPath);
        uploadBean.setVideo_path(renderPath);
        uploadBean.setWidth(width);
        uploadBean.setHeight(height);
        uploadBean.setDuration(duration);

        return uploadBean;
    }

    /**
     * Returns false without reporting anything when the listener is null. Otherwise it reports
     * only the first failed check, in order: empty video path, empty cover path, missing video
     * file, missing cover file.
     */
    private boolean checkParams(String renderPath, String coverPath, GenerateListener listener) {
        boolean isValid = false;

        if (listener != null) {
            // renderPath
            if (TextUtils.isEmpty(renderPath)) {
                listener.onError(-10);
            } else if (TextUtils.isEmpty(coverPath)) {
                listener.onError(-20);
            } else if (!SystemUtils2.fileExists(renderPath)) {
                listener.onError(-11);
            } else if (!SystemUtils2.fileExists(coverPath)) {
                listener.onError(-21);
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Returns false, meaning stop, only when a cached response exists and has its generated-link
     * flag set. The listener is non-null here because checkParams has already passed.
     */
    private boolean checkCachedResponse(String renderPath, String coverPath, GenerateListener listener) {
        boolean isValid = true;

        SharePageGenerateResponse responseBean = getResponse(renderPath);
        if (null != responseBean && responseBean.hasGenerteLinkUrl()) {
            isValid = false;
            listener.onSuccess2(responseBean);
        }
        return isValid;
    }

    /**
     * Returns true, meaning go on and upload, unless both the cover URL and the video URL are
     * cached for this video path. A single cached URL still leads to uploading both files.
     */
    private boolean fillCachedUrls(VideoUploadParamBean uploadBean, GenerateListener listener) {
        boolean isValid = true;

        String coverUrl = getCoverUrl(uploadBean.getVideo_path());
        String videoUrl = getVideoUrl(uploadBean.getVideo_path());
        if (!(TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(videoUrl))) {
            isValid = false;
            uploadBean.setCover_url(coverUrl);
            uploadBean.setVideo_url(videoUrl);
            requestGeneration(uploadBean);
        }

        return isValid;
    }

    /**
     * Starts the cover and video uploads with one shared callback, which tells the two apart by
     * comparing each reported path with the bean's two paths.
     */
    private void startUpload(VideoUploadParamBean uploadBean) {
        PartyLog.debug("SharePageGenerator", "startUpload->" + uploadBean);
        final UploadCallback uploadCallback = new UploadCallback(uploadBean);
        MediaUploader.uploadPhoto(uploadBean.getCover_path(), uploadCallback);
        MediaUploader.uploadVideo(uploadBean.getVideo_path(), uploadCallback);
    }

    /**
     * The response is cached under the video path with its generated flag set. A later generate
     * for the same path is then answered by checkCachedResponse. callbacks is non-null here
     * because generate calls putCallback before either path that leads here.
     */
    private void requestGeneration(final VideoUploadParamBean uploadBean) {
        new VideoShareRequest().createVideoFeed(uploadBean, new AbsResponseCallback<SharePageGenerateResponse>() {
            @Override
            public void handleSuccess(SharePageGenerateResponse value) {
                super.handleSuccess(value);

                if (videoUrls == null) {
                    videoUrls = new HashMap<>();
                }
                value.setHasGenerteLinkUrl(true);
                videoUrls.put(uploadBean.getVideo_path(), value);
                GenerateListener callback = callbacks.get(uploadBean.getVideo_path());
                if (callback != null) {
                    callback.onSuccess2(value);
                }
            }

            @Override
            public void handleFailure(ResponseBean bean) {
                super.handleFailure(bean);
                final int errorCode = bean.isNetworkError() ? -4 : -5;
                GenerateListener callback = callbacks.get(uploadBean.getVideo_path());
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }


    /**
     * Sends a failure code to the listener registered for this bean's video path, if there is one.
     */
    private void onUploadFail(VideoUploadParamBean uploadBean, int errorCode) {

        PartyLog.info("SharePageGenerator", "onUploadFail->" + uploadBean.getVideo_path());
        GenerateListener callback = callbacks.get(uploadBean.getVideo_path());
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    /**
     * Holds the upload state of one generate call: the bean being filled with URLs, the state of
     * each upload, and each file's progress percentage. One instance serves both uploads.
     */
    class UploadCallback implements unnamed.UploadCallback {

        private VideoUploadParamBean uploadParam;

        private UploadState videoState = UploadState.None;

        private UploadState coverState = UploadState.None;

        private int progress = 0;

        private int coverProgress = 0;

        private int videoProgress = 0;

        UploadCallback(VideoUploadParamBean uploadParam) {
            this.uploadParam = uploadParam;
        }

        @Override
        public void onUploadStart(String path) {
            PartyLog.debug("SharePageGenerator", "onStart, path:" + path);

            if (TextUtils.equals(path, uploadParam.getVideo_path())) {
                videoState = UploadState.Uploading;
            }
            if (TextUtils.equals(path, uploadParam.getCover_path())) {
                coverState = UploadState.Uploading;
            }

        }

        @Override
        public void onUploadProgress(String path, int progress) {
            PartyLog.debug("SharePageGenerator", "onProgress, path:" + path + "  progress:" + progress);

            if (TextUtils.equals(path, uploadParam.getCover_path())) {
                coverProgress = progress;
            }
            if (TextUtils.equals(path, uploadParam.getVideo_path())) {
                videoProgress = progress;
            }
            // Cover counts for 20% and video for 80% of the overall progress.
            this.progress = (int) (coverProgress * 0.2f + videoProgress * 0.8f);
            GenerateListener callback = callbacks.get(uploadParam.getVideo_path());
            if (callback != null) {
                callback.onProgress(ResourceUtils.getString2(R.string.community_share_h5_page_creating), this.progress);
            }
        }

        @Override
        public void onUploadSuccess(String path, String message) {
            PartyLog.debug("SharePageGenerator", "onSuccess, path:" + path + "  result:" + message);

            if (TextUtils.equals(path, uploadParam.getCover_path())) {
                coverState = UploadState.Success;
                try {
                    // The upload reply is read as JSON whose "data" string is the uploaded URL. It
                    // is stored on the bean and cached, so a later generate can skip the upload.
                    JSONObject pitcures = new JSONObject(message);
                    String coverUrl = pitcures.getString("data");
                    PartyLog.debug("SharePageGenerator", "onSuccess() coverUrl = [" + coverUrl + "])");

                    uploadParam.setCover_url(coverUrl);
                    if (coverUrls == null) {
                        coverUrls = new HashMap<>();
                    }

                    coverUrls.put(uploadParam.getVideo_path(), coverUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.equals(path, uploadParam.getVideo_path())) {
                videoState = UploadState.Success;
                try {
                    JSONObject pitcures = new JSONObject(message);
                    String videoUrl = pitcures.getString("data");
                    PartyLog.debug("SharePageGenerator", "onSuccess() videoUrl = [" + videoUrl + "])");

                    uploadParam.setVideo_url(videoUrl);
                    if (responses == null) {
                        responses = new HashMap<>();
                    }

                    responses.put(uploadParam.getVideo_path(), videoUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Runs only once both the cover and the video have reported a parsed URL; each
            // success call re-checks, so whichever upload finishes second triggers the feed
            // request. A path that equals both the cover and video path marks both states at once.
            if (coverState == UploadState.Success && videoState == UploadState.Success) {
                requestGeneration(uploadParam);
            }
        }
        @Override
        public void onUploadRetry(String path, int errorCode) {

            PartyLog.debug("SharePageGenerator", "onRetry, path:" + path + "  retryCount:" + errorCode);

        }

        @Override
        public void onUploadFailed(String path, int errorCode, String message) {
            PartyLog.debug("SharePageGenerator", "onFail, path:" + path + " failCode:" + errorCode + "  message:" + message);

            // -6 is the default upload failure. The four listed uploader codes map to the same -4
            // used for no network. Other codes become -11 when the failed file is missing or
            // empty.
            int newErrorCode = -6;
            switch (errorCode) {
                case -1004:
                case -1005:
                case -1001:
                case -1003:
                    newErrorCode = -4;
                    break;
                default:

                    if (!TextUtils.isEmpty(path)) {
                        final File file = new File(path);
                        PartyLog.debug("SharePageGenerator", "onFail->file->exists:" + file.exists() + " size:" + file.length() + "]");
                        if (!file.exists() || file.length() == 0L) {
                            newErrorCode = -11;
                        }
                    }
                    break;
            }

            // Marking the failed upload as Fail keeps the two-success check in onUploadSuccess
            // from ever passing for this call, so no generate request follows a failed upload.
            if (TextUtils.equals(path, uploadParam.getVideo_path())) {
                videoState = UploadState.Fail;
            }
            if (TextUtils.equals(path, uploadParam.getCover_path())) {
                coverState = UploadState.Fail;
            }

            onUploadFail(uploadParam, newErrorCode);
        }

        @Override
        public void onUploadError(String path, int errorCode, String message) {

            PartyLog.debug("SharePageGenerator", "onGetTokenError, path:" + path + "   code:" + errorCode + "    msg:" + message);
            if (TextUtils.equals(path, uploadParam.getVideo_path())) {
                videoState = UploadState.Fail;
            }
            if (TextUtils.equals(path, uploadParam.getCover_path())) {
                coverState = UploadState.Fail;
            }
            int errorType = -5;
            if (errorCode == 0) {
                errorType = -4;
            }
            onUploadFail(uploadParam, errorType);
        }
    }

    /**
     * Gets the generated response on success, a localized message with a 0 to 100 combined
     * percentage during upload, and a negative code on failure.
     */
    public interface GenerateListener {
        void onSuccess2(SharePageGenerateResponse response);

        void onProgress(String message, int progress);

        void onError(int error);
    }

    /**
     * onStart fires only when a network request is actually made, not on a cache hit or when the
     * network is unavailable.
     */
    public interface RequestCallback {

        void onStart();

        void onSuccess3(SharePageGenerateResponse response);

        void onError(int error);
    }

    /**
     * Only Success and Fail affect control flow. Uploading is recorded but never checked.
     */
    enum UploadState {
        None, Uploading, Success, Fail
    }


    /**
     * No file descriptors are written, so no content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (responses == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(responses.size());
            for (Map.Entry<String, String> entry : responses.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        if (coverUrls == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(coverUrls.size());
            for (Map.Entry<String, String> entry : coverUrls.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        if (videoUrls == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(videoUrls.size());
            for (Map.Entry<String, SharePageGenerateResponse> entry : videoUrls.entrySet()) {
                dest.writeString(entry.getKey());
                // Responses are written as Serializable, so SharePageGenerateResponse must be
                // serializable for parceling to work.
                dest.writeSerializable(entry.getValue());
            }
        }

    }

    public SharePageGenerator() {
    }

    /**
     * Reads the sections in the order writeToParcel wrote them. Every map comes back non-null
     * (empty when its count was 0). callbacks stays null until generate registers a listener.
     */
    protected SharePageGenerator(Parcel in) {
        int size = in.readInt();
        responses = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            responses.put(key, value);
        }

        int sizeCover = in.readInt();
        coverUrls = new HashMap<>(sizeCover);
        for (int i = 0; i < sizeCover; i++) {
            String key = in.readString();
            String value = in.readString();
            coverUrls.put(key, value);
        }

        int sizeVideo = in.readInt();
        videoUrls = new HashMap<>(sizeVideo);
        for (int i = 0; i < sizeVideo; i++) {
            String key = in.readString();
            SharePageGenerateResponse value = (SharePageGenerateResponse) in.readSerializable();
            videoUrls.put(key, value);
        }
    }

    /**
     * Required by Parcelable so the system can rebuild instances from a Parcel, using the Parcel
     * constructor above.
     */
    public static final Creator<SharePageGenerator> CREATOR = new Creator<SharePageGenerator>() {
        @Override
        public SharePageGenerator createFromParcel(Parcel source) {
            return new SharePageGenerator(source);
        }

        @Override
        public SharePageGenerator[] newArray(int size) {
            return new SharePageGenerator[size];
        }
    };
}
