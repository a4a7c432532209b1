/*
 * Stand-in for the Weibo SDK's TextObject (the SDK is not served by a registry): the text of a
 * post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
