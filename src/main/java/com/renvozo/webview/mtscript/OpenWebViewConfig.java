package com.renvozo.webview.mtscript;

/**
 * How the page asks a new web page screen to look.
 */
public class OpenWebViewConfig {

    /**
     * Both flags default to false: no share button, and the action bar is shown.
     */
    public boolean isNeedShareButton;

    public boolean isHideActionBar;
}
