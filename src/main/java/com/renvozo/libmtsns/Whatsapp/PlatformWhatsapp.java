/*
 * Shares text, an image or a video to WhatsApp by launching an ACTION_SEND intent aimed at the
 * com.whatsapp package. onRequest forwards only WhatsappShareContent requests to sendShareContent,
 * and only when checkActivity passes. sendShareContent checks the content, then whether WhatsApp
 * is installed, then picks the intent by the content's subclass, reporting through notifyResultTo
 * with the id from build(). The three public content classes each supply that id and their own
 * validity rule.
 */
package com.renvozo.libmtsns.Whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import unnamed.PackageUtil;
import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.WhatsappResources;

public class PlatformWhatsapp extends PlatformHandler {

    public PlatformWhatsapp(Activity context) {
        super(context);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    protected void onRequest(RequestParams params) {
        if (checkActivity()) {
            if (params instanceof WhatsappShareContent) {
                WhatsappShareContent whatsappContent = (WhatsappShareContent) params;
                sendShareContent(whatsappContent);
            }
        }
    }

    @Override
    protected void onAction(PendingAction action) {

    }

    @Override
    protected PlatformError createError(int errorCode) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {

    }

    private void sendShareContent(WhatsappShareContent shareContent) {
        // Invalid content, such as empty text or an empty path, ends with error -1004 before any
        // install check.
        if (!shareContent.isContentValid()) {
            notifyResultTo(shareContent.build(), PlatformError.fromCode(getActivity(), -1004), shareContent.listener);
            return;
        }

        // A return of 0 from the package check is handled as WhatsApp missing. A caller-supplied
        // errorMessage is kept, and only an empty one gets the default string.
        if (PackageUtil.isPackageInstalledCode(getActivity(), "com.whatsapp") == 0) {
            if (TextUtils.isEmpty(shareContent.errorMessage)) {
                shareContent.errorMessage = getActivity().getString(WhatsappResources.WhatsappStringIds.share_uninstalled_whatsapp);
            }

            // With the default showErrorToast of true, the user sees a toast and the listener is
            // not called. Setting it to false sends error -1006 with the message to the listener
            // instead.
            if (shareContent.showErrorToast) {
                Toast.makeText(getActivity(), shareContent.errorMessage, Toast.LENGTH_SHORT).show();
            }
            else {
                notifyResultTo(shareContent.build(), new PlatformError(-1006, shareContent.errorMessage), shareContent.listener);
            }
            return;
        }

        if (shareContent instanceof TextShareContent) {
            // The listener receives code -1001 before the share screen is started.
            notifyResultTo(shareContent.build(), new PlatformError(-1001, ""), shareContent.listener);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,shareContent.description);
            share.setType("text/*");
            share.setPackage("com.whatsapp");
            getActivity().startActivity(share);
        }
        else if (shareContent instanceof ImageShareContent) {
            // For images the path comes from title. A path that does not exist reports -1004
            // without starting anything.
            File file = new File(shareContent.title);
            if (file.exists()) {
                notifyResultTo(shareContent.build(), new PlatformError(-1001, ""), shareContent.listener);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("image/*");
                share.setPackage("com.whatsapp");
                PackageUtil.attachFileToIntent(getActivity(), share, file);
                getActivity().startActivity(share);
            }
            else {
                notifyResultTo(shareContent.build(), PlatformError.fromCode(getActivity(), -1004), shareContent.listener);
            }
        }
        else if (shareContent instanceof VideoShareContent) {
            // Videos read their own filePath field and get the same existence check and -1004
            // result as images.
            File file = new File(((VideoShareContent)shareContent).filePath);
            if (file.exists()) {
                notifyResultTo(shareContent.build(), new PlatformError(-1001, ""), shareContent.listener);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("video/*");
                share.setPackage("com.whatsapp");
                PackageUtil.attachFileToIntent(getActivity(), share, file);
                getActivity().startActivity(share);
            }
            else {
                notifyResultTo(shareContent.build(), PlatformError.fromCode(getActivity(), -1004), shareContent.listener);
            }
        }
    }


    /**
     * Base class of the share requests. Its private constructor lets only classes nested in
     * PlatformWhatsapp extend it. build() supplies the request id passed to notifyResultTo, and
     * the base isContentValid rejects everything, so each subclass defines what counts as valid.
     */
    abstract static class WhatsappShareContent extends RequestParams {
        public String errorMessage;
        public boolean showErrorToast = true;

        private WhatsappShareContent() {}

        @Override
        protected int build() {
            return 9001;
        }

        protected boolean isContentValid() {
            return false;
        }
    }

    /**
     * Text share with id 9001. It is valid when description is non-empty, and that description
     * becomes the intent's EXTRA_TEXT.
     */
    public static class TextShareContent extends WhatsappShareContent {
        @Override
        protected int build() {
            return 9001;
        }

        @Override
        protected boolean isContentValid() {
            return !TextUtils.isEmpty(description);
        }
    }

    /**
     * Image share with id 9002.
     */
    public static class ImageShareContent extends WhatsappShareContent {
        @Override
        protected int build() {
            return 9002;
        }

        @Override
        protected boolean isContentValid() {
            return !TextUtils.isEmpty(title); // title is the image path
        }
    }

    /**
     * Video share with id 9003. It needs a non-empty filePath.
     */
    public static class VideoShareContent extends WhatsappShareContent {

        public String filePath;

        @Override
        protected int build() {
            return 9003;
        }

        @Override
        protected boolean isContentValid() {
            return !TextUtils.isEmpty(filePath);
        }
    }

}
