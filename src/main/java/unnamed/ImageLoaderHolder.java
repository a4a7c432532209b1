/*
 * Builds one shared Universal Image Loader instance on first use and routes every display call
 * through it. createImageLoader sets one loader thread in LIFO order, caps cached bitmaps at
 * 480x800, and stores the disk cache under PathUtils.getImageLoaderFile. displayVideoFrame encodes
 * a frame position, and optionally a crop rectangle and rotation, as query parameters on the video
 * URL before asking the loader to display it. buildDisplayOptions makes rounded-corner options
 * with an optional placeholder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

import java.util.Locale;

public class ImageLoaderHolder {

    /**
     * Double-checked locking: the volatile field ensures a thread that sees a non-null value sees
     * a fully initialised loader.
     */
    private volatile static ImageLoader instance = null;
    private static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.framework_tranparent_drawable)
        .showImageOnLoading(R.drawable.framework_tranparent_drawable)
        .showImageForEmptyUri(R.drawable.framework_tranparent_drawable)
        .cacheInMemory(true).cacheOnDisk(true).build();

    public static ImageLoader getImageLoader() {
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    instance = createImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Called only once, from inside the lock. The loader returned is the library's own singleton,
     * initialised with this configuration.
     */
    private static ImageLoader createImageLoader() {
        File p = PathUtils.getImageLoaderFile();
        // With one thread and LIFO order, the most recently requested image loads first. Decoded
        // and disk-cached bitmaps are limited to 480x800, and only one size of each image is kept
        // in memory. Cache file names are MD5 hashes of the URIs. The downloader uses a 5000 ms
        // connect timeout and a 30000 ms read timeout.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(MainApplication.getInstance())
            .memoryCacheExtraOptions(480, 800)
            .diskCacheExtraOptions(480, 800, null)
            .threadPoolSize(1)
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .denyCacheImageMultipleSizesInMemory()
            .diskCache(new UnlimitedDiskCache(p))
            .diskCacheSize(200 * 1024 * 1024)
            .diskCacheFileCount(5000)
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .imageDecoder(new BaseImageDecoder(false))
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
            .imageDownloader(new BaseImageDownloader(MainApplication.getInstance(), 5000, 30000))
            .build();

        // Debug logs stay off (the builder's default) and the library logs nothing.
        L.writeLogs(false);
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(configuration);
        return loader;
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        getImageLoader().displayImage(uri, imageView, options);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
        ImageLoadingListener listener) {
        getImageLoader().displayImage(uri, imageView, options, listener);
    }

    public static void displayVideoFrame(String videoUrl, long sectionValue,
        ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        // The frame position is appended as a query, so "a.mp4" with 1500 becomes
        // "a.mp4?video_section_value=1500". Each distinct value yields a distinct cache key.
        String uri = videoUrl + String.format(Locale.getDefault(), "?video_section_value=%1$d",
            sectionValue);
        getImageLoader().displayImage(uri, imageView, options, listener);
    }

    public static void displayVideoFrame(String videoUrl, long sectionValue,
        Rect crop, int rotate, ImageView imageView, DisplayImageOptions options,
        ImageLoadingListener listener) {
        // With section 1500, crop (0,0,100,50) and rotation 90, the URL gains
        // "?video_section_value=1500&left=0&top=0&right=100&bottom=50&rotation=90".
        String uri = videoUrl + String.format(Locale.getDefault(),
            "?video_section_value=%1$d&left=%2$d&top=%3$d&right=%4$d&bottom=%5$d&rotation=%6$d",
            sectionValue, crop.left, crop.top, crop.right, crop.bottom, rotate);
        getImageLoader().displayImage(uri, imageView, options, listener);
    }

    /**
     * Images are scaled to the exact view size and decoded as RGB_565, which uses 2 bytes per
     * pixel. The view is cleared before each load, EXIF orientation is applied, and corners are
     * rounded by radius.
     */
    public static DisplayImageOptions buildDisplayOptions(int placeholder, int radius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).cacheOnDisk(true).considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(radius));
        // A placeholder of 0 or less sets no loading, empty-URI or failure image. A positive
        // placeholder is used for all three.
        if (placeholder > 0) {
            builder
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder);
        }
        return builder.build();
    }

}
