/*
 * Turns a RecordEntity into the EditableVideoMeta the editor uses, choosing a rotation and a clip
 * region from the device orientation. toEditableMeta and toEditableMetaHorizontal treat
 * orientation 90 or 270 as the front camera and give imported clips rotation 0 and their own
 * rectangle. For recorded clips they pick a rotation from a vertical or horizontal rule and rotate
 * the clip rectangle with mapClipRect, and the horizontal path then fits the result to 16:9 with
 * fitClipRect. scaleSize and isActivityAlive are standalone helpers for output sizes and activity
 * checks.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.RecordEntity;

public class MvEditorUtils {

    private static String logTag = "MvEditorUtils";

    /**
     * Only orientation and frontCamera decide the result, and originalRotation is only logged.
     * With frontCamera derived as the callers do, orientation 90 gives 0, 270 gives 180, 0 gives
     * 90 and 180 gives -90.
     */
    private static int calculateVerticalRotation(int originalRotation, int orientation, boolean frontCamera) {

        int tempRotation = 90;
        if (frontCamera) {
            if (orientation == 90) {
                tempRotation = 0;
            } else {
                tempRotation = 180;
            }
        } else {
            if (orientation != 0) {
                tempRotation = -90;
            }
        }

        PartyLog.debug(logTag, "calculateRotationInVerticalMode->oriRotation:" + originalRotation
                + " getReferenceRotation:" + frontCamera + " dstRotation:" + tempRotation);
        return tempRotation;
    }

    public static EditableVideoMeta toEditableMeta(RecordEntity recordEntity, int orientation) {
        if (recordEntity == null) {
            return null;
        }
        EditableVideoMeta meta = new EditableVideoMeta();
        meta.setVideoPath(recordEntity.getVideoPath());
        meta.setFromImport(recordEntity.isFromImport());

        // Orientation 90 or 270 counts as the front camera. This flag picks both the rotation rule
        // and which recording side mapClipRect translates by.
        boolean frontCamera = false;
        if (orientation == 90 || orientation == 270) {
            frontCamera = true;
        }
        // Imported clips keep their picked rectangle as is, truncated to whole pixels, with no
        // rotation.
        if (recordEntity.isFromImport()) {
            int rotation = 0;
            meta.setRotation(rotation);
            RectF videoRect = recordEntity.getVideoRect();
            meta.setClipRegion(new Rect((int) videoRect.left, (int) videoRect.top, (int) videoRect.right, (int) videoRect.bottom));
        } else {
            int oriRotation = recordEntity.getOrientation();
            int rotation = calculateVerticalRotation(oriRotation, orientation, frontCamera);
            meta.setRotation(rotation);
            // Without a rect, the meta's clip region is left as created. The rectangle that is
            // mapped comes from getVideoRect().
            if (recordEntity.getRect() != null) {
                meta.setClipRegion(mapClipRect(recordEntity.getVideoRect(), rotation, frontCamera, recordEntity.getRecordWidth(), recordEntity.getRecordHeight()));
            }
        }
        return meta;
    }

    public static EditableVideoMeta toEditableMetaHorizontal(RecordEntity recordEntity, int orientation) {
        if (recordEntity == null) {
            return null;
        }
        EditableVideoMeta meta = new EditableVideoMeta();
        meta.setVideoPath(recordEntity.getVideoPath());
        boolean frontCamera = false;
        if (orientation == 90 || orientation == 270) {
            frontCamera = true;
        }
        if (recordEntity.isFromImport()) {
            int rotation = 0;
            meta.setRotation(rotation);
            RectF videoRect = recordEntity.getVideoRect();
            meta.setClipRegion(new Rect((int) videoRect.left, (int) videoRect.top, (int) videoRect.right, (int) videoRect.bottom));
        } else {
            int oriRotation = recordEntity.getOrientation();
            int rotation = calculateHorizontalRotation(oriRotation, orientation, frontCamera);
            meta.setRotation(rotation);
            // The same rotation mapping as the vertical path, followed by fitting the mapped
            // rectangle to a 16:9 frame inside the recording size.
            if (recordEntity.getRect() != null) {
                Rect rect = mapClipRect(recordEntity.getVideoRect(), rotation, frontCamera, recordEntity.getRecordWidth(), recordEntity.getRecordHeight());
                meta.setClipRegion(fitClipRect(rect, recordEntity.getRecordWidth(), recordEntity.getRecordHeight()));
            }

        }
        return meta;
    }



    /**
     * A table keyed on the recorded rotation and the orientation; any recorded rotation other than
     * 0, 90, 180 or 270 gives 0. For example, the front camera with recorded rotation 90 gives 180
     * at orientation 270 and 0 otherwise, and the back camera with rotation 0 gives 0 at
     * orientation 0 and 180 otherwise.
     */
    private static int calculateHorizontalRotation(int originalRotation, int orientation, boolean frontCamera) {
        int tempRotation = 90;
        if (frontCamera) {
            if (originalRotation == 0) {
                if (orientation == 270) {
                    tempRotation = 90;
                } else {
                    tempRotation = -90;
                }
            } else if (originalRotation == 90) {
                if (orientation == 270) {
                    tempRotation = 180;
                } else {
                    tempRotation = 0;
                }
            } else if (originalRotation == 270) {
                if (orientation == 270) {
                    tempRotation = 180;
                } else {
                    tempRotation = 0;
                }
            } else if (originalRotation == 180) {
                if (orientation == 270) {
                    tempRotation = -90;
                } else {
                    tempRotation = 90;
                }
            } else {
                tempRotation = 0;
            }
        } else {
            if (originalRotation == 0) {
                if (orientation == 0) {
                    tempRotation = 0;
                } else {
                    tempRotation = 180;
                }
            } else if (originalRotation == 90) {
                if (orientation == 0) {
                    tempRotation = 90;
                } else {
                    tempRotation = -90;
                }
            } else if (originalRotation == 270) {
                if (orientation == 180) {
                    tempRotation = -90;
                } else {
                    tempRotation = 90;
                }
            } else if (originalRotation == 180) {
                if (orientation == 180) {
                    tempRotation = 0;
                } else {
                    tempRotation = 180;
                }
            } else {
                tempRotation = 0;
            }
        }
        PartyLog.debug(logTag, "calculateRotationInHorizontalMode->oriRotation:" + originalRotation
                + " getReferenceRotation:" + frontCamera + " dstRotation:" + tempRotation);
        return tempRotation;
    }

    /**
     * Trims a clip rectangle to a 16:9 shape within the recording, where vw is the longer recorded
     * side and vh the shorter. A left or top of exactly 1 snaps to 0 first, so a one-pixel offset
     * still counts as the top-edge case below.
     */
    public static Rect fitClipRect(Rect rect, int recordWidth, int recordHeight) {
        int vw = Math.max(recordWidth, recordHeight);
        int vh = Math.min(recordWidth, recordHeight);
        Rect dstRect = new Rect(rect);
        if (dstRect.left == 1) {
            dstRect.left = 0;
        }
        if (dstRect.top == 1) {
            dstRect.top = 0;
        }
        // A nonzero top means the rectangle starts below the frame top. Width is capped at the
        // short side and height is set from the width. Example: (0,100,720,1280) on a 1280x720
        // recording keeps right 720 and gets bottom 100 + 720*9/16 = 505.
        if (dstRect.top != 0) {
            if (dstRect.right > vh) {
                dstRect.right = vh;
            }
            dstRect.bottom = dstRect.top + dstRect.width() * 9 / 16;
        } else {
            if (dstRect.right > vw) {
                dstRect.right = vw;
            }

            if (dstRect.bottom > vh) {
                dstRect.bottom = vh;
            }

            // If 16:9 of the width would not fit the short side, the width is shrunk from the
            // height instead. Example: (1,0,1280,720) on a 1280x720 recording snaps left to 0, and
            // 1280*9/16 = 720 fits, so bottom stays 720.
            int rectHeight = dstRect.width() * 9 / 16;
            if (rectHeight > vh) {
                dstRect.right = dstRect.height() * 16 / 9 + dstRect.left;
            } else {
                dstRect.bottom = dstRect.top + rectHeight;
            }
        }


        return dstRect;
    }

    /**
     * Rotates the clip rectangle about the origin and shifts it back into positive coordinates.
     * The front camera translates by the short side vertically and the long side horizontally, and
     * the back camera by the reverse. Only rotations of 90 and -90 are mapped; any other value
     * copies the coordinates truncated to ints.
     */
    private static Rect mapClipRect(RectF originalClip, int rotation, boolean frontCamera, int recordWidth, int recordHeight) {
        Rect rect = new Rect();
        int vw = Math.max(recordWidth, recordHeight);
        int vh = Math.min(recordWidth, recordHeight);
        int translateHeight;
        int translateWidth;

        if (frontCamera) {
            translateHeight = vh;
            translateWidth = vw;
        } else {
            translateHeight = vw;
            translateWidth = vh;
        }
        if (frontCamera) {
            // Rotating by -90 sends (x, y) to (y, -x), and adding translateHeight gives (y,
            // translateHeight - x).
            if (rotation == -90) {
                RectF tmpRectF = new RectF();
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation, 0, 0);
                matrix.postTranslate(0, translateHeight);
                matrix.mapRect(tmpRectF, originalClip);
                rect.set((int) tmpRectF.left, (int) tmpRectF.top, (int) tmpRectF.right, (int) tmpRectF.bottom);
            } else if (rotation == 90) {
                RectF tmpRectF = new RectF();
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation, 0, 0);
                matrix.postTranslate(translateWidth, 0);
                matrix.mapRect(tmpRectF, originalClip);
                rect.set((int) tmpRectF.left, (int) tmpRectF.top, (int) tmpRectF.right, (int) tmpRectF.bottom);
            } else {
                //不旋转的方式
                rect.set((int) originalClip.left, (int) originalClip.top, (int) originalClip.right, (int) originalClip.bottom);
            }
        } else {
            // Example: a back-camera recording of 1280x720 has translateWidth 720, so clip
            // (0,0,1280,720) maps to the bounds (0,0,720,1280).
            if (rotation == 90) {
                RectF tmpRectF = new RectF();
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation, 0, 0);
                matrix.postTranslate(translateWidth, 0);
                matrix.mapRect(tmpRectF, originalClip);
                rect.set((int) tmpRectF.left, (int) tmpRectF.top, (int) tmpRectF.right, (int) tmpRectF.bottom);
            } else if (rotation == -90) {
                RectF tmpRectF = new RectF();
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation, 0, 0);
                matrix.postTranslate(0, translateHeight);
                matrix.mapRect(tmpRectF, originalClip);
                rect.set((int) tmpRectF.left, (int) tmpRectF.top, (int) tmpRectF.right, (int) tmpRectF.bottom);
            } else {
                //不旋转的方式
                rect.set((int) originalClip.left, (int) originalClip.top, (int) originalClip.right, (int) originalClip.bottom);
            }
        }
        PartyLog.debug(logTag, "calculateRotationInHorizontalMode->originalClip:" + originalClip
                + " getReferenceRotation:" + frontCamera + " rotation:"
                + rotation + " dstClip:" + rect);
        return rect;
    }

    /**
     * Clamps the shorter side into the range from minSize to maxSize and scales the other side by
     * the same factor; sizes already in range are copied unchanged. Example: 360x640 with minSize
     * 540 is portrait, so width becomes 540 and height 540/360*640 = 960. A square size takes the
     * landscape branch.
     */
    public static PixelSize scaleSize(PixelSize size, int maxSize, int minSize) {
        if (size == null) {
            return null;
        }

        int w = size.getWidth();
        int h = size.getHeight();

        PixelSize result = new PixelSize(size.getWidth(), size.getHeight());
        boolean portrait = w < h;
        if (Math.min(w, h) < minSize) {
            if (portrait) {
                result.setWidth((int) minSize);
                result.setHeight((int) ((float) minSize / w * h));
            } else {
                result.setHeight((int) minSize);
                result.setWidth((int) ((float) minSize / h * w));
            }
        } else if (Math.min(w, h) > maxSize) {
            if (portrait) {
                result.setWidth((int) maxSize);
                result.setHeight((int) ((float) maxSize / w * h));
            } else {
                result.setHeight((int) maxSize);
                result.setWidth((int) ((float) maxSize / h * w));
            }
        }
        return result;
    }

    /**
     * Null or finishing activities count as dead. If isDestroyed throws, the error is logged and
     * the activity is still reported alive.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            try {
                if (activity.isDestroyed()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                PartyLog.warnFormat(logTag, "activity.isDestroyed call error", e);
            }
            return true;
        } else {
            return false;
        }
    }
}
