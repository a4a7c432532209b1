/*
 * Holds one feedback message as Gson maps it from server JSON and as greenDAO stores it. It also
 * keeps two in-memory flags, one for a fake received message and one for a resend in progress.
 * Identity rests on the message id alone, so equal messages hash alike in sets and maps.
 */
package com.renvozo.partynow.framework.model.bean.feedback;

import com.google.gson.annotations.SerializedName;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One message of the feedback conversation, as the server sends it and as the table keeps it.
 * Flow 1 is the user's message, 2 the service's reply.
 */
@Entity
public class ChatMsg extends BaseBean {
    /**
     * The local row key, separate from mMsgId, which is what equals and hashCode use.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Gson fills these fields from the JSON names given, not from the field names.
     */
    @SerializedName("msg_id")
    private long mMsgId;
    @SerializedName("content")
    private String mContent;
    @SerializedName("flow")
    private int mFlow;
    @SerializedName("created_at")
    private long mCreatedAt;
    /**
     * Starts true under the empty constructor; Gson uses that constructor, so the value stays true
     * when the JSON has no such key.
     */
    private boolean mIsSendSuc = true;

    /**
     * Not stored, so both flags are false for a message read back from the table.
     */
    @Transient
    private boolean isFakeRecv;
    @Transient
    private boolean isReSending;

    public ChatMsg(Long id, long mMsgId, String mContent, int mFlow, long mCreatedAt, boolean mIsSendSuc) {
        this.id = id;
        this.mMsgId = mMsgId;
        this.mContent = mContent;
        this.mFlow = mFlow;
        this.mCreatedAt = mCreatedAt;
        this.mIsSendSuc = mIsSendSuc;
    }

    public ChatMsg() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMMsgId() {
        return this.mMsgId;
    }

    public void setMMsgId(long mMsgId) {
        this.mMsgId = mMsgId;
    }

    public String getMContent() {
        return this.mContent;
    }

    public void setMContent(String mContent) {
        this.mContent = mContent;
    }

    public String getContent() {
        return this.mContent;
    }

    public int getMFlow() {
        return this.mFlow;
    }

    public void setMFlow(int mFlow) {
        this.mFlow = mFlow;
    }

    public boolean isServerMsg() {
        return this.mFlow == 2;
    }

    public long getMCreatedAt() {
        return this.mCreatedAt;
    }

    public void setMCreatedAt(long mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public boolean getMIsSendSuc() {
        return this.mIsSendSuc;
    }

    public void setMIsSendSuc(boolean mIsSendSuc) {
        this.mIsSendSuc = mIsSendSuc;
    }

    /**
     * isSendSuc and setIsSendSuc are second names for the same field as getMIsSendSuc and
     * setMIsSendSuc.
     */
    public boolean isSendSuc() {
        return this.mIsSendSuc;
    }

    public void setIsSendSuc(boolean isSendSuc) {
        this.mIsSendSuc = isSendSuc;
    }

    public boolean isFakeRecv() {
        return isFakeRecv;
    }

    public void setIsFakeRecv(boolean isFakeRecv) {
        this.isFakeRecv = isFakeRecv;
    }

    public boolean isReSending() {
        return isReSending;
    }

    public void setIsReSending(boolean isReSending) {
        this.isReSending = isReSending;
    }

    /**
     * One message is one message id (the server's, or the negative local one), however often a
     * page brings it: FeedbackMsgAdapter.mergeMsgs drops repeats by it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChatMsg && ((ChatMsg) o).mMsgId == mMsgId;
    }

    @Override
    public int hashCode() {
        // Same as Long.hashCode of the id, which matches equals; for id -1 the two 32-bit halves
        // cancel and the result is 0.
        return (int) (mMsgId ^ (mMsgId >>> 32));
    }
}
