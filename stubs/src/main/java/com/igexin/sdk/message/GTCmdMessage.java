// Stand-in for GeTui's GTCmdMessage (com.igexin.sdk.message), not served by a registry: the result of a
// command.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private int action;

    public int getAction() {
        return action;
    }
}
