/*
 * Static factories that build Weibo SDK message objects from plain inputs: text, an image by path
 * or bitmap, a web page link, a music item and a local video file. Each call returns a new object.
 * The web page and music builders also give it a fresh random UUID as identify and turn a null
 * title or description into an empty string.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.libmtsns.SinaWeibo.base.MusicObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;

import java.io.File;
import java.util.UUID;

/**
 * Factory helpers filling Weibo SDK message objects.
 */
public class SinaShareObjects
{
    public static TextObject createTextObject(String text)
    {
        TextObject object = new TextObject();
        object.text = text;
        return object;
    }

    public static ImageObject createImageObjectFromPath(String pictureUri)
    {
        ImageObject imageObject = new ImageObject();
        // Only the path is stored; the file is not read or checked here.
        imageObject.imagePath = pictureUri;
        return imageObject;
    }

    public static ImageObject createImageObject(Bitmap bitmap)
    {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    public static WebpageObject createWebpageObject(String title, String description, String webpageUrl, Bitmap thumbBitmap)
    {
        WebpageObject wbobj = new WebpageObject();
        // A random UUID string per call, so two objects built from the same inputs still differ in
        // identify.
        wbobj.identify = UUID.randomUUID().toString();
        wbobj.setThumbImage(thumbBitmap);
        wbobj.actionUrl = webpageUrl;

        if (title != null)
            wbobj.title = title;
        else
            wbobj.title = "";

        if (description != null)
            wbobj.description = description;
        else
            wbobj.description = "";

        return wbobj;
    }

    /**
     * 创建一个{@link MusicObject}类型的消息对象，将自动添加一个唯一性的identifier
     *
     * @param playUrl        音乐的url地址
     * @param dataUrl        音乐的数据地址
     * @param duration       播放时长
     * @param thumbBitmap    音乐缩略图
     * @param defaultText    为null时使用空字符串
     * @param description    音乐描述，为null时使用空字符串
     */
    public static MusicObject createMusicObject(String playUrl, String dataUrl, int duration, Bitmap thumbBitmap, String defaultText, String description)
    {
        MusicObject musicObject = new MusicObject();
        musicObject.identify = UUID.randomUUID().toString();
        musicObject.setThumbImage(thumbBitmap);

        // playUrl fills actionUrl, and dataUrl fills both dataUrl and dataHdUrl, so the normal and
        // HD fields always match.
        musicObject.actionUrl = playUrl;
        musicObject.dataUrl = dataUrl;
        musicObject.dataHdUrl = dataUrl;
        musicObject.duration = duration;

        // The defaultText argument becomes the title.
        if (defaultText != null)
            musicObject.title = defaultText;
        else
            musicObject.title = "";

        if (description != null)
            musicObject.description = description;
        else
            musicObject.description = "";

        return musicObject;
    }

    public static VideoSourceObject createVideoObject(String videoPath)
    {
        VideoSourceObject videoSourceObject = new VideoSourceObject();
        videoSourceObject.videoPath = Uri.fromFile(new File(videoPath));

        return videoSourceObject;
    }
}
