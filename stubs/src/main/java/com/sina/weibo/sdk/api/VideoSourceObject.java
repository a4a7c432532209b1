/*
 * Stand-in for the Weibo SDK's VideoSourceObject (the SDK is not served by a registry): a local
 * video file to post.
 */
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
