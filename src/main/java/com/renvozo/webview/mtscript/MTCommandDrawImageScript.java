/*
 * Combines several image files into one new image, for pages on white-listed hosts only. The
 * parameters give the output size and a list of source files, each with a source rectangle and a
 * destination rectangle. drawImage paints them in list order onto a blank canvas on a worker
 * thread, saves the result as a JPEG in the image cache, and replies with its path, or with code
 * 110 on failure.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import java.util.List;

import unnamed.BitmapUtils;
import unnamed.FileUtils3;

/**
 * 将多张图片合成到一张图片上
 */
public class MTCommandDrawImageScript extends MTScript {

    public static final String MT_SCRIPT = "drawImage";

    public static class Model implements UnProguard {

        public int width;
        public int height;
        public List<DrawImageModel> data;

        /**
         * One drawing step: sx, sy, swidth and sheight select a region of the source image in its
         * own pixels, and dx, dy, dwidth and dheight place that region in the output, scaling it
         * when the sizes differ.
         */
        public static class DrawImageModel implements UnProguard {
            public String url;
            public int sx;
            public int sy;
            public int swidth;
            public int sheight;
            public int dx;
            public int dy;
            public int dheight;
            public int dwidth;

        }

    }

    public MTCommandDrawImageScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        // Pages outside the white list only trigger a warning log and receive no reply at all.
        if (!isWhiteListHost()) {
            Utils.w("MTScript", "current url is not in WHITE LIST.");
        } else {
            requestParams(new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(final Model model) {
                    // Decoding, drawing and saving run on a separate named thread so the caller is
                    // not blocked, and the reply is posted from that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            drawImage(model);
                        }
                    }, "CommonWebView-MTCommandDrawImageScript-drawImage").start();
                }
            });
        }
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    protected void drawImage(Model model) {
        int dstWidth = model.width; // 结果的宽高
        int dstHeight = model.height; // 结果的宽高
        // A zero or negative output size is rejected with code 110 before any bitmap is allocated.
        if (dstWidth <= 0 || dstHeight <= 0) {
            doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(), 110));
            return;
        }
        // ARGB_8888 uses four bytes per pixel, so a 1000 by 1000 output needs about 4 MB on top of
        // the decoded sources.
        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888); // 生成一个空的bitmap
        Canvas canvas = new Canvas(bitmap);
        List<Model.DrawImageModel> data = model.data; // 需要处理图片的数组
        Paint paint = new Paint();

        if (data != null && !data.isEmpty()) {
            // Later items paint over earlier ones. Items whose file is missing or fails to decode
            // are skipped without failing the whole command.
            for (Model.DrawImageModel item : data) {
                // 文件存在时才合成
                if (FileUtils3.fileExistsOnStorage(item.url)) {
                    Bitmap sourceBitmap = BitmapUtils.decodeFile(item.url);
                    if (sourceBitmap != null) {
                        float srcLeft = item.sx;
                        float srcTop = item.sy;
                        float srcRight = item.sx + item.swidth;
                        float srcBottom = item.sy + item.sheight;
                        // For example, sx 10, sy 20, swidth 100 and sheight 50 give the source
                        // rectangle from 10,20 to 110,70; with dwidth 200 and dheight 100, that
                        // region is drawn at twice its size.
                        RectF srcRect = new RectF(srcLeft, srcTop, srcRight, srcBottom);

                        float dstLeft = item.dx;
                        float dstTop = item.dy;
                        float dstRight = item.dx + item.dwidth;
                        float dstBottom = item.dy + item.dheight;
                        RectF dstRect = new RectF(dstLeft, dstTop, dstRight, dstBottom);

                        canvas.drawBitmap(
                                sourceBitmap,
                                new Rect((int) srcRect.left, (int) srcRect.top, (int) srcRect.right, (int) srcRect.bottom),
                                dstRect, paint);

                        BitmapUtils.recycleBitmap(sourceBitmap);
                    }
                }
            }
        }

        // An empty or null list still reaches this point and saves a blank image.
        String imageName = FileNameGenerator.generateImageCachePath();
        boolean isSuccess = BitmapUtils.saveBitmap(bitmap, imageName, Bitmap.CompressFormat.JPEG);
        BitmapUtils.recycleBitmap(bitmap);
        String jsPostString;
        if (isSuccess) {
            jsPostString = MTJavaScriptFactory.createJsPostString(getHandlerCode(), "{code: 0, img:'" + imageName + "'}");
        } else {
            jsPostString = MTJavaScriptFactory.createJsPostString(getHandlerCode(), 110);
        }
        doJsPostMessage(jsPostString);
    }

}
