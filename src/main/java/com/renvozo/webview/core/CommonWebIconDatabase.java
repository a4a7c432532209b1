package com.renvozo.webview.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebIconDatabase;

/**
 * Lazily created single wrapper over the X5 WebIconDatabase; unlike the cookie wrapper, exceptions
 * from the underlying calls are not caught here.
 */
public class CommonWebIconDatabase {
    private static CommonWebIconDatabase sWebIconDatabase;
    private WebIconDatabase mTbsWebIconDatabase;

    /**
     * Synchronized so concurrent first calls cannot create two wrappers.
     */
    public static synchronized CommonWebIconDatabase getInstance() {
        if (sWebIconDatabase == null) {
            sWebIconDatabase = new CommonWebIconDatabase();
        }
        return sWebIconDatabase;
    }

    private CommonWebIconDatabase() {
        mTbsWebIconDatabase = WebIconDatabase.getInstance();
    }

    /**
     * Open a given database for reading and writing the icons, at a given location.
     *
     * @param path the full path of the database.
     */
    public void open(String path) {
        mTbsWebIconDatabase.open(path);
    }


    /**
     * Close the database.
     */
    public void close() {
        mTbsWebIconDatabase.close();
    }

    /**
     * Remove all the icons from the database.
     */
    public void removeAllIcons() {
        mTbsWebIconDatabase.removeAllIcons();
    }

    /**
     * Request the icon for a particular page.
     *
     * @param url          The url of the page.
     * @param iconListener listener to be notified of the result
     */
    public void requestIconForPageUrl(String url, final IconListener iconListener) {
        // The X5 callback is adapted to IconListener; a null listener is allowed and the result is
        // then dropped.
        mTbsWebIconDatabase.requestIconForPageUrl(url, new WebIconDatabase.a() {
            @Override
            public void a(String s, Bitmap bitmap) {
                if (iconListener != null) {
                    iconListener.onReceivedIcon(s, bitmap);
                }
            }
        });
    }

    /**
     * Request the icons for a set of page urls.
     *
     * @param cr           A ContentResolver instance.
     * @param selection    A subset of the bookmarks database WHERE clause.
     * @param iconListener listener to be notified of results
     */
    public void bulkRequestIconForPageUrl(ContentResolver cr, String selection, final IconListener iconListener) {
        // Each result from the bulk request reaches the same listener, one call per icon, with the
        // page url passed as given by the X5 callback.
        mTbsWebIconDatabase.bulkRequestIconForPageUrl(cr, selection, new WebIconDatabase.a() {
            @Override
            public void a(String s, Bitmap bitmap) {
                if (iconListener != null) {
                    iconListener.onReceivedIcon(s, bitmap);
                }
            }
        });
    }

    /**
     * Retain the icon for a given page url.
     *
     * @param pageUrl   The page's url whose icon we wish to retain.
     */
    public void retainIconForPageUrl(String pageUrl) {
        // Retain and release are forwarded unchanged, so any pairing between the two is left to
        // the X5 database.
        mTbsWebIconDatabase.retainIconForPageUrl(pageUrl);
    }

    /**
     * Release the icon for a given page url.
     *
     * @param pageUrl   The page's url whose icon we no longer need.
     */
    public void releaseIconForPageUrl(String pageUrl) {
        mTbsWebIconDatabase.releaseIconForPageUrl(pageUrl);
    }

    /**
     * Interface for receiving icons.
     */
    public interface IconListener {
        /**
         * Called when a requested icon is received.
         *
         * @param url  The url of the page requested.
         * @param icon The received icon.
         */
        public void onReceivedIcon(String url, Bitmap icon);
    }
}
