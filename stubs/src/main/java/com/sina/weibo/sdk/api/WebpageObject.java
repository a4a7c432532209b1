/*
 * Stand-in for the Weibo SDK's WebpageObject (the SDK is not served by a registry): a web page
 * card.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
