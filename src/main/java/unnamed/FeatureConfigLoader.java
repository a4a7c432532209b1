package unnamed;

/**
 * Asks the server how many feedback replies are unread. New replies put the red dots on the
 * camera's settings and "more" buttons and on the feedback entry; the callback then says whether
 * the request went through (onShutterDown) or failed (onShutterUp).
 */
public class FeatureConfigLoader implements CameraPresenterContract.ShutterListener {
    private final FeedbackApi feedbackApi = new FeedbackApi();

    @Override
    public void setShutterCallback(final ShutterCallback callback) {
        FeedbackPrefs.updateUnreadMsgRefreshTime();
        feedbackApi.getUnreadCount(new AbsResponseCallback<Integer>() {
            @Override
            public void handleSuccess(Integer count) {
                super.handleSuccess(count);
                if (count != null && count > FeedbackPrefs.getUnreadMsgCount()) {
                    FeedbackPrefs.setShowDotOnSetting(true);
                    FeedbackPrefs.setShowDotOnMore(true);
                    FeedbackPrefs.setShowDotOnFeedback(true);
                }
                FeedbackPrefs.setUnreadMsgCount(count != null ? count : 0);
                if (callback != null) {
                    callback.onShutterDown();
                }
            }

            @Override
            public void handleFailure(com.renvozo.partynow.framework.network.bean.ResponseBean bean) {
                super.handleFailure(bean);
                if (callback != null) {
                    callback.onShutterUp();
                }
            }
        });
    }
}
