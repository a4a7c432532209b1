package com.renvozo.webcore;

/**
 * Constants of the web core choice.
 */
public class MTWebConst {

    /**
     * Which web core the views use: the system WebView or the TBS (X5) core. The server policy
     * names one of these in upper case.
     */
    public enum WebType {
        /**
         * Renaming a constant changes the name the server policy must use.
         */
        SYSTEM,
        TBS
    }
}
