/*
 * Shares a local video file with the YouTube app through an Android intent. A caller builds a
 * YouTubeShareRequest with YouTubeShareBuilder, giving the file path up front and an optional
 * title and subject. onAction accepts only that request type, and share turns it into a video
 * intent aimed at the YouTube package, adding only the extras that are non-empty before starting
 * it.
 */
package com.renvozo.libmtsns.youtube;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

import unnamed.BaseShareHandler;
import unnamed.IntentShareHandler;
import unnamed.R;

/**
 * 描述此类：文件分享到 YouTube
 */
public class PlatformYouTube extends IntentShareHandler {

    protected PlatformYouTube(Activity activity) {
        super(activity, "com.google.android.youtube", R.string.share_uninstalled_youtube);
    }

    @Override
    protected void onAction(BaseShareHandler.ShareRequestParams requestParams) {
        // Any other request type is ignored without an error.
        if (requestParams instanceof YouTubeShareRequest) {
            share((YouTubeShareRequest) requestParams);
        }
    }

    private void share(YouTubeShareRequest params) {
        // params.subject is not declared in YouTubeShareRequest, so it is the field inherited from
        // the base request class.
        Intent intent = createVideoIntent(getActivity(), "com.google.android.youtube", params.filePath);
        // Each extra is added only when non-empty, so an unset field leaves the intent without
        // that key.
        if (!TextUtils.isEmpty(params.title9)) {
            intent.putExtra(Intent.EXTRA_TITLE, params.title9);
        }
        if (!TextUtils.isEmpty(params.subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.subject);
        }
        if (!TextUtils.isEmpty(params.text)) {
            intent.putExtra(Intent.EXTRA_TEXT, params.text);
        }
        // Android clears the started activity from the task when that task is next reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startIntent(intent, params);
    }

    /**
     * 分享参数
     */
    public static class YouTubeShareRequest extends BaseShareHandler.ShareRequestParams<YouTubeShareRequest, YouTubeShareRequest.YouTubeShareBuilder> {
        private String filePath;
        private String title9;
        private String text;

        /**
         * Only the builder can create a request, and requests start with toast display turned off.
         */
        private YouTubeShareRequest() {
            showToast = false;
        }

        @Override
        protected int build() {
            return 8001;
        }

        @Override
        protected boolean isValid() {
            // A request is valid only when the path is non-empty and a file exists there at the
            // moment of the check.
            return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        }

        /**
         * build类
         */
        public static class YouTubeShareBuilder extends BaseShareHandler.ShareRequestParams.Builder<YouTubeShareRequest, YouTubeShareBuilder> {

            /**
             * The path is fixed at construction, and each setter returns the builder so calls can
             * be chained.
             */
            public YouTubeShareBuilder(String filePath) {
                super(new YouTubeShareRequest());
                ((YouTubeShareRequest) this.params).filePath = filePath;
            }

            public YouTubeShareBuilder setTitle(final String title) {
                ((YouTubeShareRequest) this.params).title9 = title;
                return this;
            }

            public YouTubeShareBuilder setSubject(final String subject) {
                ((YouTubeShareRequest) this.params).subject = subject;
                return this;
            }
        }
    }
}
