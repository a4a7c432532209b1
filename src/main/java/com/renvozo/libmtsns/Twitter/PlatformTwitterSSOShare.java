/*
 * Shares images to the Twitter app by launching an intent aimed at its package. onAction
 * dispatches by parameter type: the deprecated LegacyShareParams send their filePath through
 * createImageIntent, ImageShareParams send imagePath through createVideoIntent, and both attach
 * text when present, add a task-reset flag and hand the intent to startIntent.
 */
package com.renvozo.libmtsns.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

import unnamed.BaseShareHandler;
import unnamed.IntentShareHandler;
import unnamed.SnsResources2;

/**
 * 提供 Twitter 分享的实现
 * 
 */
public class PlatformTwitterSSOShare
		extends
		IntentShareHandler {

	public PlatformTwitterSSOShare(Activity activity) {
		// Passes the Twitter app package and the message shown when that app is not installed.
		super(activity, "com.twitter.android", SnsResources2.StringIds.share_uninstalled_twitter);
	}

	@Deprecated
	public static class LegacyShareParams<TParams extends LegacyShareParams, TBuilder extends BaseShareHandler.ShareRequestParams.Builder>
			extends
				BaseShareHandler.ShareRequestParams<TParams, TBuilder> {

		@Deprecated
		public String path;
		@Deprecated
		public boolean enabled = true;

		@Deprecated
		public LegacyShareParams() {
			this.checkInstalled = false;
		}

		@Override
		protected int build() {
			return 7010;
		}

		@Override
		protected void prepare() {
			// A non-empty path is copied into filePath only when no filePath is set, so an
			// explicit filePath wins.
			if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(filePath)) {
				filePath = path;
			}

			// Turning enabled off only suppresses the toast; the share itself still goes ahead.
			if (!enabled) {
				showToast = false;
			}
		}

		@Override
		protected boolean isValid() {
			// Validation uses filePath, not the path field. A path set alone reaches this check
			// through filePath, copied in prepare.
			return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
		}
	}

	public static class ImageShareParams
			extends
			BaseShareHandler.ShareRequestParams<ImageShareParams, ImageShareParams.ImageShareParamsBuilder> {
		private String imagePath;

		public ImageShareParams() {
			this.checkInstalled = false;
		}

		@Override
		protected int build() {
			return 7020;
		}

		@Override
		protected boolean isValid() {
			return ! TextUtils.isEmpty(imagePath) && new File(imagePath).exists();
		}

		/**
		 * imagePath can be set only through this constructor, since the field is private; setText
		 * is the only other setter here and returns the builder for chaining.
		 */
		public static class ImageShareParamsBuilder extends BaseShareHandler.ShareRequestParams.Builder<ImageShareParams, ImageShareParamsBuilder> {
			public ImageShareParamsBuilder(String imagePath) {
				super(new ImageShareParams());
				params.imagePath = imagePath;
			}

			public ImageShareParamsBuilder setText(String text) {
				params.text = text;
				return this;
			}
		}

	}

	/**
	 * Any other request type is ignored without starting an intent.
	 */
	@Override
	protected void onAction(BaseShareHandler.ShareRequestParams request) {
		if (request instanceof LegacyShareParams) {
			handleLegacy((LegacyShareParams) request);
		} else if (request instanceof ImageShareParams) {
			handleImage((ImageShareParams) request);
		}
	}

	private void handleLegacy(LegacyShareParams request) {
		Intent intent = createImageIntent(getActivity(), "com.twitter.android", request.filePath);
		if (! TextUtils.isEmpty(request.text))
			intent.putExtra(Intent.EXTRA_TEXT, request.text);
		// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets Android drop the Twitter screen from this task
		// when the user relaunches the app from the home screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startIntent(intent, request);
	}

	private void handleImage(ImageShareParams request) {
		Intent intent = createVideoIntent(getActivity(), "com.twitter.android", request.imagePath);
		if (! TextUtils.isEmpty(request.text))
			intent.putExtra(Intent.EXTRA_TEXT, request.text);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startIntent(intent, request);
	}
}
