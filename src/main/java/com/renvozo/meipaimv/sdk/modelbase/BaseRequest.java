package com.renvozo.meipaimv.sdk.modelbase;

import android.os.Bundle;

/**
 * A request to Meipai: the subclass names its type and checks its arguments; the request goes to
 * Meipai as a Bundle, and Meipai's answer carries the transaction back (MeipaiApiImpl.handleIntent
 * takes no answer without one).
 */
public abstract class BaseRequest {

    public String transaction;

    public void toBundle(Bundle bundle) {
        // The same keys are read back by fromBundle and by MeipaiSendMessageResponse; renaming
        // them breaks matching answers to requests.
        bundle.putInt("mp_command_type", getType());
        bundle.putString("mp_transaction", transaction);
    }

    /**
     * Restores only the transaction; the type always comes from getType().
     */
    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("mp_transaction");
    }

    public abstract int getType();

    public abstract boolean checkArgs();
}
