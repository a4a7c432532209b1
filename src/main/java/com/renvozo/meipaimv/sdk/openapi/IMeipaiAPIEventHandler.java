package com.renvozo.meipaimv.sdk.openapi;

import com.renvozo.meipaimv.sdk.modelmsg.MeipaiSendMessageResponse;

/**
 * Receives Meipai's answers that IMeipaiAPI.handleIntent reads.
 */
public interface IMeipaiAPIEventHandler {

    /**
     * Called only for answers that carry a transaction.
     */
    void onResponse(MeipaiSendMessageResponse response);
}
