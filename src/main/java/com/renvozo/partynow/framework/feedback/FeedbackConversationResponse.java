/*
 * Response bean whose one field, filled from the JSON key msgs, holds the conversation's chat
 * messages.
 */
package com.renvozo.partynow.framework.feedback;

import com.google.gson.annotations.SerializedName;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;
import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the feedback conversation (feedback/conversation.json).
 */
public class FeedbackConversationResponse extends BaseBean {
    /**
     * Starts as an empty list, so getMsgList returns an empty list rather than null unless the
     * parsed data sets it to null.
     */
    @SerializedName("msgs")
    private List<ChatMsg> msgList = new ArrayList<>();

    public List<ChatMsg> getMsgList() {
        return msgList;
    }
}
