package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Bundle;

/**
 * Meipai's answer to a MeipaiSendMessageRequest, read by MeipaiApiImpl.handleIntent.
 */
public class MeipaiSendMessageResponse {

    /** The transaction of the request this answers. */
    public String transaction;

    public void fromBundle(Bundle bundle) {
        // Same key BaseRequest.toBundle writes; if it is missing, transaction is null.
        transaction = bundle.getString("mp_transaction");
    }
}
