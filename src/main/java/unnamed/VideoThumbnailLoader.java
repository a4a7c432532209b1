/*
 * Produces bitmaps from video files. loadBitmap takes a frame from VideoFrameUtils or
 * extractVideoFrame, then rotates, crops and scales it according to a MediaCropInfo, while
 * getVideoThumbnail asks the MediaStore for its stored thumbnail once queryVideoId has found the
 * row id. All scaling goes through scaleBitmap, which uses computeScale and recycles its input, so
 * a bitmap passed to it must not be reused. Frame extraction is serialized on one static lock.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class VideoThumbnailLoader {

    /**
     * Shared by all callers so that only one MediaMetadataRetriever extraction runs at a time
     * across threads.
     */
    private static final Object lock = new Object();

    private static boolean fileExists(String paramString) {
        boolean ret = false;

        // Null or empty paths return false without touching the file system.
        if (!TextUtils.isEmpty(paramString)) {
            File localFile = new File(paramString);
            if (localFile.exists()) {
                ret = true;
            }
        }

        return ret;
    }


    /**
     * The frame position comes from cropInfo.length when positive, otherwise 0; the bitmap is
     * returned unrotated and unscaled when cropInfo is null.
     */
    public static Bitmap loadBitmap(String videoPath, MediaCropInfo cropInfo,
            int width, int height, boolean first) throws IOException {
        Bitmap bitmap;
        long framePos = 0L;
        if (cropInfo != null && cropInfo.length > 0L) {
            framePos = cropInfo.length;
        }

        // The non-first path passes cropFit false, so no scaling happens during extraction; sizing
        // is done below only when cropInfo is present.
        if (first) {
            bitmap = VideoFrameUtils.extractFirstFrame(videoPath, framePos);
        } else {
            bitmap = extractVideoFrame(videoPath, framePos, width, height, false);
        }

        if (bitmap != null && cropInfo != null) {
            // Rotation is applied before cropping, so the crop rectangle is read in the rotated
            // frame's coordinates.
            if (cropInfo.rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(cropInfo.rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // The crop applies only when both spans (cropRight minus cropLeft, cropTop to
            // cropBottom) are positive; otherwise the whole frame is scaled.
            if (bitmap != null && cropInfo.cropRight - cropInfo.cropLeft > 0 && cropInfo.cropBottom - cropInfo.cropTop > 0) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                int x = cropInfo.cropLeft;
                int y = cropInfo.cropTop;
                int w = cropInfo.cropRight - cropInfo.cropLeft;
                int h = cropInfo.cropBottom - cropInfo.cropTop;

                // The origin is kept inside the bitmap and the size is clamped so that x plus w
                // stays within bw; for example, a 100 wide bitmap with x 60 and w 80 gets w 40.
                if (x >= bw) {
                    x = bw - 1;
                }
                if (y >= bh) {
                    y = bh - 1;
                }
                if (x + w > bw) {
                    w = bw - x;
                }
                if (y + h > bh) {
                    h = bh - y;
                }
                Bitmap croped = Bitmap.createBitmap(bitmap, x, y, w, h);
                // scaleBitmap recycles the cropped copy and, with fitInside false, scales it so
                // that it covers width by height.
                bitmap = scaleBitmap(croped, width, height, false, true);

            } else {
                bitmap = scaleBitmap(bitmap, width, height, false, true);
            }
        }

        return bitmap;
    }


    public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        Bitmap ret = null;

        ContentResolver cr = MainApplication.getAppContext().getContentResolver();

        long videoId = queryVideoId(cr, videoPath);
        if (videoId >= 0L) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.outWidth = width;
            op.outHeight = height;
            // Kind 1 is MediaStore's MINI_KIND thumbnail; a path with no MediaStore row skips this
            // and returns null.
            ret = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, 1, op);

            PartyLog.debug("MediaMetadataUtil", "queryAndGetThumbnail videoPath=" + videoPath +
                    " width=" + width +
                    " height=" + height +
                    " isNull(bitmap)=" + (ret == null));
        }

        return ret;
    }

    private static Bitmap extractVideoFrame(String videoPath, long framePos,
            int width, int height, boolean cropFit) throws IOException
    {
        Bitmap ret = null;

        if (fileExists(videoPath)) {

            // framePos is in milliseconds and getFrameAtTime takes microseconds, so 1500 becomes
            // 1500000; a negative value passes through unchanged.
            long framePosUs = framePos;
            if (framePos >= 0L) {
                framePosUs = 1000L * framePos;
            }

            synchronized (lock) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                try {
                    retriever.setDataSource(videoPath);
                    // OPTION_CLOSEST_SYNC returns the sync frame nearest the time, which may not
                    // be the exact frame at that position.
                    ret = retriever.getFrameAtTime(framePosUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                    if (ret != null) {
                        String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                        int videoWidth = NumberFormatUtil.parseIntOrZero(widthStr);
                        int videoHeight = NumberFormatUtil.parseIntOrZero(heightStr);
                        int rotation = NumberFormatUtil.parseIntOrZero(rotationStr);

                        // For 90 or 270 degrees the width and height are swapped before comparing,
                        // so 1920x1080 becomes 1080x1920.
                        if (rotation == 90 || rotation == 270) {
                            int tmp = videoWidth;
                            videoWidth = videoHeight;
                            videoHeight = tmp;
                        }

                        int bitmapWidth = ret.getWidth();
                        int bitmapHeight = ret.getHeight();
                        // Resizing happens only when both metadata sizes are positive and differ
                        // from the frame; a 960x540 frame with metadata 1920x1080 is stretched to
                        // 1920x1080, while a zero from missing metadata skips it.
                        if (videoWidth > 0 && videoHeight > 0 &&
                                bitmapWidth > 0 && bitmapHeight > 0 &&
                                (videoWidth != bitmapWidth || videoHeight != bitmapHeight)) {
                            ret = Bitmap.createScaledBitmap(ret, videoWidth, videoHeight, true);
                        }
                    }

                    // With cropFit the frame is scaled to cover width by height and the unscaled
                    // frame is recycled; loadBitmap always passes false.
                    if (cropFit) {
                        ret = scaleBitmap(ret, width, height, false, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path and still inside the lock, so the next caller waits until
                    // the retriever is released.
                    retriever.release();
                }

            }
        }

        return ret;
    }

    /**
     * Cross products compare aspect ratios without dividing. For a 200x100 input and a 100x100
     * box, 200*100 exceeds 100*100, so the crop-fit branch uses 100/100 = 1.0 and keeps 200x100 to
     * cover the box, while the other uses 100/200 = 0.5 and gives 100x50 inside it.
     */
    static float computeScale(float fitMaxWidth, float fitMaxHeight, float inputWidth, float inputHeight, boolean isCropFit)
    {
        float scale = 1.0F;

        if (isCropFit) {
            if (inputWidth * fitMaxHeight > inputHeight * fitMaxWidth) {
                scale = fitMaxHeight / inputHeight;
            } else {
                scale = fitMaxWidth / inputWidth;
            }
        } else if (inputWidth * fitMaxHeight > inputHeight * fitMaxWidth) {
            scale = fitMaxWidth / inputWidth;
        } else {
            scale = fitMaxHeight / inputHeight;
        }

        return scale;
    }

    /**
     * 缩放位图
     *
     * @param src             待缩放的位图
     * @param preferMaxWidth  最大宽度
     * @param preferMaxHeight 最大高度
     * @param fitInside       true:保留长宽比但不裁剪 false:保留长宽比裁剪适配
     * @param recycleSrc      缩放后是否回收原位图
     * @return 返回缩放后的位图，当位图为空时，返回null
     */
    private static Bitmap scaleBitmap(Bitmap src, float preferMaxWidth, float preferMaxHeight,
                                     boolean fitInside, boolean recycleSrc) {
        /** 如果输入的位图有问题，则返回null */
        if (src == null || src.isRecycled()) {
            return null;
        }
        Bitmap bm = null;
        float inputWidth = src.getWidth();
        float inputHeight = src.getHeight();

        // 计算缩放比例
        try {
            // fitInside is inverted for computeScale, so false selects the covering scale; the
            // result keeps the aspect ratio and may extend past the box in one dimension.
            float scale = computeScale(preferMaxWidth, preferMaxHeight, inputWidth, inputHeight, !fitInside);

            if (Float.compare(scale, 1.0f) != 0) {
                // Rounding up keeps the output from falling short of the target; 333 wide at scale
                // 0.3 gives 99.9, which becomes 100.
                int outputWidth = (int) Math.ceil(inputWidth * scale);
                int outputHeight = (int) Math.ceil(inputHeight * scale);

                bm = Bitmap.createScaledBitmap(src, outputWidth, outputHeight, true);
            } else {
                // Even at scale 1 a separate mutable copy is made, so recycling the source below
                // does not invalidate the returned bitmap.
                bm = src.copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // This also runs after an out-of-memory error, in which case the caller receives null and
        // the source is already recycled.
        if (recycleSrc) recycleBitmap(src);

        return bm;
    }

    /**
     * 释放位图
     */
    static void recycleBitmap(Bitmap bm) {
        // Null and already recycled bitmaps are ignored, so repeated calls do nothing.
        if (bm == null) {
            return;
        }
        if (!bm.isRecycled()) {
            bm.recycle();
        }
    }



    /**
     * Returns the _ID of the first external video row whose DATA column equals the path exactly,
     * or -1 when the query gives no cursor or no rows.
     */
    public static long queryVideoId(ContentResolver resolver, String videoPath) {
        long retUri = -1;

        // The path is bound as a selection argument, so quotes in it need no escaping.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.VideoColumns._ID },
                MediaStore.Video.VideoColumns.DATA + "=?",
                new String[] { videoPath }, null);

        if (cursor == null) {
            retUri = -1;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            retUri = -1;
        } else {
            cursor.moveToFirst();
            retUri = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
            cursor.close();
        }

        return retUri;
    }
}
