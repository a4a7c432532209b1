/*
 * Loads images from a file path, an asset or a byte array into an Android Bitmap or a
 * NativeBitmap, optionally turning them by the file's EXIF orientation and flattening transparency
 * onto white; it also saves bitmaps to disk and reads image sizes and EXIF orientation. Loading
 * runs through loadBitmapFromStream, which reads the bounds, resets the stream and decodes again
 * with a power-of-two sample size. The result then goes through processBitmapByExifAndNeedAlpha. A
 * path that is not an existing file is treated as an asset path, which needs the AssetManager
 * stored by init first. Intermediate bitmaps are recycled once a replacement exists.
 */
package com.renvozo.core.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidImageLoader implements IImageLoader {

    /**
     * Static, so one init call serves every instance and a later init replaces it; while it is
     * null, the asset branches throw NullPointerException, which their IOException handlers do not
     * catch.
     */
    private static AssetManager assetManager;

    @Override
    public void init(Context context) {
        assetManager = context.getAssets();
    }

    @Override
    public NativeBitmap loadImageFromFileToNativeBitmap(String filepath, int maxSize, boolean rotateWithExif, boolean needAlpha) {
        // A null from loading passes through as null; otherwise the decoded Bitmap is recycled
        // right after being handed to setImage.
        Bitmap image = loadImageFromFileToBitmap(filepath, maxSize, rotateWithExif, needAlpha);
        if (image == null) {
            return null;
        }
        NativeBitmap nativeBitmap = NativeBitmap.createBitmap();
        nativeBitmap.setImage(image);
        image.recycle();
        return nativeBitmap;
    }

    @Override
    public Bitmap loadImageFromFileToBitmap(String filepath, int maxSize, boolean rotateWithExif, boolean needAlpha) {
        Bitmap bitmap = null;
        File file = new File(filepath);
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // The whole file is read into memory and wrapped in a ByteArrayInputStream because
                // loadBitmapFromStream resets the stream between its two decode passes, and a
                // ByteArrayInputStream can reset to its start while a FileInputStream cannot.
                byte[] data = new byte[(int) file.length()];
                new DataInputStream(is).readFully(data);
                bitmap = loadBitmapFromStream(new ByteArrayInputStream(data), maxSize);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            InputStream is = null;
            try {
                // Every "assets/" in the path is removed, so "assets/img/a.jpg" opens "img/a.jpg";
                // filepath is reassigned, so the EXIF lookup below gets the stripped path and
                // reports normal orientation unless a file exists at that path.
                filepath = filepath.replace("assets/", "");
                is = assetManager.open(filepath);
                bitmap = loadBitmapFromStream(is, maxSize);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Both branches meet here; a failed open or decode leaves bitmap null, which comes back as
        // null.
        return processBitmapByExifAndNeedAlpha(filepath, bitmap, rotateWithExif, needAlpha);
    }

    @Override
    public NativeBitmap loadImageFromMemoryToNativeBitmap(byte[] memoryBytes, int maxSize, boolean rotateWithExif, boolean needAlpha) {
        Bitmap image = loadImageFromMemoryToBitmap(memoryBytes, maxSize, rotateWithExif, needAlpha);
        if (image == null) {
            return null;
        }
        NativeBitmap nativeBitmap = NativeBitmap.createBitmap();
        nativeBitmap.setImage(image);
        image.recycle();
        return nativeBitmap;
    }

    @Override
    public Bitmap loadImageFromMemoryToBitmap(byte[] memoryBytes, int maxSize, boolean rotateWithExif, boolean needAlpha) {
        InputStream is;
        Bitmap bitmap;
        is = new ByteArrayInputStream(memoryBytes);
        bitmap = loadBitmapFromStream(is, maxSize);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // No path is passed, so EXIF rotation is skipped even when rotateWithExif is true; only
        // the alpha flattening can apply.
        return processBitmapByExifAndNeedAlpha(null, bitmap, rotateWithExif, needAlpha);
    }

    @Override
    public boolean saveImageToDisk(NativeBitmap image, String filepath, int quality) {
        return saveImageToDisk(image, filepath, quality, ImageInfo.ImageFormat.JPEG);
    }

    @Override
    public boolean saveImageToDisk(NativeBitmap image, String filepath, int quality, ImageInfo.ImageFormat format) {
        // The Bitmap from getImage is recycled after the save whether or not the save succeeded.
        Bitmap bitmap = image.getImage();
        boolean result = saveImageToDisk(bitmap, filepath, quality, format);
        bitmap.recycle();
        return result;
    }

    @Override
    public boolean saveImageToDisk(Bitmap bitmap, String filepath, int quality, ImageInfo.ImageFormat format) {
        File file = new File(filepath);
        try {
            // A failed createNewFile is only logged; whether the save goes on is decided by
            // opening the FileOutputStream, which also truncates an existing file.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream == null) {
            return false;
        }

        // compress's own boolean is not used, so the method returns false only when the stream
        // can't be opened or when flush or close throws.
        bitmap.compress(convertFormat(format), quality, stream);

        boolean result = true;
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public ImageInfo readImageInfo(String imagepath, boolean getExif) {
        // Stays a blank ImageInfo if the file can't be opened.
        ImageInfo imageInfo = new ImageInfo();
        File file = new File(imagepath);
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // The static readImageInfo tries to reset this FileInputStream after the bounds
                // pass; that reset throws and is only logged, and the size is already read by
                // then.
                imageInfo = readImageInfo(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (getExif) {
                // Maps ExifInterface constants to the matching ImageExif values; a value outside
                // these nine leaves the exif field as ImageInfo sets it by default.
                int orientation = getImageFileOrientation(imagepath);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_UNDEFINED);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_NORMAL);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_FLIP_HORIZONTAL);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_ROTATE_180);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_FLIP_VERTICAL);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_TRANSPOSE);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_ROTATE_90);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_TRANSVERSE);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        imageInfo.setExif(ImageInfo.ImageExif.ORIENTATION_ROTATE_270);
                        break;
                }
            }
            return imageInfo;
        } else {
            InputStream is = null;
            try {
                String assetPath = imagepath.replace("assets/", "");
                is = assetManager.open(assetPath);
                imageInfo = readImageInfo(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return imageInfo;
        }
    }

    @Override
    public ImageInfo readImageInfo(byte[] memoryBytes, boolean getExif) {
        InputStream is;
        ImageInfo imageInfo;
        is = new ByteArrayInputStream(memoryBytes);
        imageInfo = readImageInfo(is);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageInfo;
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixels are allocated; on a decode failure
     * BitmapFactory leaves outWidth and outHeight at -1, and those end up in the ImageInfo. The
     * stream is then reset so a caller can read it again, which works only for streams that
     * support reset.
     */
    public static ImageInfo readImageInfo(InputStream stream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        final Rect outPadding = new Rect();
        BitmapFactory.decodeStream(stream, outPadding, options);

        try {
            stream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setWidth(imageWidth);
        imageInfo.setHeight(imageHeight);
        return imageInfo;
    }

    public static Bitmap loadBitmapFromStream(InputStream stream, int maxSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        final Rect outPadding = new Rect();
        // This first pass reads only the size; the reset lets the second decode start from the
        // beginning, so the stream must support reset or the second pass begins past the header
        // bytes.
        BitmapFactory.decodeStream(stream, outPadding, options);

        try {
            stream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int sample = 1;

        // The sample is the larger whole-number ratio of a side to maxSize, rounded down to a
        // power of two (Math.ceil changes nothing, as the operands are already integers). For
        // example, 4000x3000 with maxSize 1024 gives 3 and 2, so 3, then 2, and the image decodes
        // at 2000x1500, which can still exceed maxSize. Sides smaller than maxSize give 0,
        // highestOneBit(0) is 0, and the image decodes at full size; a maxSize of 0 or less turns
        // sampling off.
        if (maxSize > 0) {
            int widthSample = imageWidth / maxSize;
            int heightSample = imageHeight / maxSize;
            sample = (int) Math.ceil(Math.max(widthSample, heightSample));
            sample = Integer.highestOneBit(sample);
        }

        if (sample > 1)
            options.inSampleSize = sample;

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = null;
        // An OutOfMemoryError during the full decode is caught and logged, and null is returned.
        try {
            bitmap = BitmapFactory.decodeStream(stream, outPadding, options);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns null, not the input, for ORIENTATION_NORMAL; the caller in this class calls it only
     * for other orientations. A value not in the switch leaves the matrix at identity and takes
     * the plain copy path below.
     */
    public static Bitmap getBitmapByOrientation(Bitmap bitmap, int orientation, boolean needRelease) {
        Bitmap resultBitmap = null;
        if (orientation == ExifInterface.ORIENTATION_NORMAL) {
            return resultBitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.preScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.preRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.preScale(1, -1);
                break;
            // preRotate after preScale applies the rotation first and then the mirror. TRANSVERSE
            // uses the opposite order.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.preScale(-1, 1);
                matrix.preRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.preRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.preRotate(90);
                matrix.preScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.preRotate(270);
                break;
            default:
                break;
        }

        // With an identity matrix the bitmap is copied without filtering; any real transform uses
        // filter=true so rotated or mirrored pixels are smoothed.
        if (matrix.isIdentity()) {
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), (Matrix)null, false);
        } else {
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // createBitmap can hand back the source bitmap itself when no transform is applied, so the
        // source is recycled only when a different bitmap came back.
        if (needRelease && resultBitmap != bitmap) {
            bitmap.recycle();
        }
        return resultBitmap;
    }

    public static int getImageFileOrientation(String imgPath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        // A missing tag makes getAttribute give null and parseInt throw, which is caught, and a
        // stored 0 is turned into normal, so any read failure reports ORIENTATION_NORMAL.
        try {
            ExifInterface imagefile = new ExifInterface(imgPath);
            String temp = imagefile.getAttribute(ExifInterface.TAG_ORIENTATION);
            orientation = Integer.parseInt(temp);
            if (orientation == 0) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orientation;
    }

    private static Bitmap processBitmapByExifAndNeedAlpha(String filepath, Bitmap bitmap, boolean rotateWithExif, boolean needAlpha) {
        if (bitmap == null) {
            return null;
        }
        Bitmap resultBitmap = bitmap;
        // Rotation needs a file path to read EXIF from; the rotated copy replaces the input, which
        // is then recycled.
        if (rotateWithExif && filepath != null) {
            int orientation = getImageFileOrientation(filepath);
            if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                Bitmap tmpBitmap = getBitmapByOrientation(bitmap, orientation, false);
                bitmap.recycle();
                resultBitmap = tmpBitmap;
            }
        }

        // Runs after any rotation; the copy is ARGB_8888 with every pixel opaque, and the bitmap
        // it was drawn from is recycled.
        if (!needAlpha) {
            // flatten onto a white background to drop transparency
            Bitmap tmpBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmpBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(resultBitmap, 0, 0, null);
            resultBitmap.recycle();
            resultBitmap = tmpBitmap;
        }
        return resultBitmap;
    }

    private static Bitmap.CompressFormat convertFormat(ImageInfo.ImageFormat format) {
        Bitmap.CompressFormat result;
        // Formats are matched by nativeInt; any other format is logged as an error and saved as
        // JPEG.
        if (format.nativeInt == ImageInfo.ImageFormat.JPEG.nativeInt) {
            result = Bitmap.CompressFormat.JPEG;
        } else if (format.nativeInt == ImageInfo.ImageFormat.PNG.nativeInt) {
            result = Bitmap.CompressFormat.PNG;
        } else if (format.nativeInt == ImageInfo.ImageFormat.WEBP.nativeInt) {
            result = Bitmap.CompressFormat.WEBP;
        } else {
            NDebug.e("imgdev", "ERROR: could not support current format.");
            result = Bitmap.CompressFormat.JPEG;
        }
        return result;
    }
}
