/*
 * Implements the feedback model on top of a network API and a local message database. Sends and
 * page fetches are asynchronous. Each success handler rewrites a server message's created-at time
 * to its message id, so sorting follows server order. It then writes to the database and forwards
 * the result to the caller's callback, if one was given. Welcome and auto-reply messages are built
 * locally.
 */
package unnamed;

import com.renvozo.partynow.framework.feedback.FeedbackConversationResponse;
import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import java.util.LinkedList;
import java.util.List;

public class FeedbackModel implements FeedbackContract.Model {

    private FeedbackApi requestService = new FeedbackApi();
    /**
     * getCachedMsgs hands out this same live list, not a copy.
     */
    private List<ChatMsg> msgList = new LinkedList<>();

    @Override
    public List<ChatMsg> getCachedMsgs() {
        return msgList;
    }

    @Override
    public List<ChatMsg> getDefaultMsgs() {
        // Asks the database helper for 20 recent messages, the same count used below as the page
        // size.
        return FeedbackDbHelper.loadRecent(20);
    }

    @Override
    public ChatMsg createAutoReplyMsg(long timestamp) {
        // Builds a local incoming message marked fake, which the adapter uses to hide its time
        // label. It is also marked sent, so the adapter never treats it as failed. Its id is the
        // negated timestamp: 5001 gives -5001.
        ChatMsg msg = new ChatMsg();
        msg.setMCreatedAt(timestamp);
        msg.setMContent(ResourceUtils.getString2(R.string.community_feedback_alert_auto_reply));
        msg.setMFlow(2);
        msg.setIsFakeRecv(true);
        // no resend
        msg.setIsSendSuc(true);
        msg.setMMsgId(-timestamp);

        return msg;
    }

    @Override
    public ChatMsg createWelcomeMsg() {
        // A created-at of 0 sorts the welcome message ahead of every message with a positive time.
        ChatMsg msg = new ChatMsg();
        // 托底消息
        msg.setMCreatedAt(0);
        msg.setMContent(ResourceUtils.getString2(R.string.community_feedback_alert_welcome));
        msg.setMFlow(2);
        msg.setIsFakeRecv(true);
        // no resend
        msg.setIsSendSuc(true);
        msg.setMMsgId(0);

        return msg;
    }

    @Override
    public void sendResendMsg(String conversationId, ChatMsg msg, SendCallback callback) {
        requestService.createConversation(conversationId, msg.getContent(), new AbsResponseCallback<ChatMsg>() {
            @Override
            public void handleFailure(ResponseBean responseBean) {
                super.handleFailure(responseBean);
                if (callback != null) {
                    // Failure passes no message; the presenter keeps its own reference to the
                    // message being resent.
                    callback.onFailure(responseBean.isNetworkError(), null);
                }
            }

            @Override
            public void handleSuccess(ChatMsg chatMsg) {
                // set id
                chatMsg.setId(msg.getId());
                // The local row id copied onto the server message lets it update the same database
                // row and match the adapter entry by id. Its created-at becomes the message id, as
                // with fetched messages.
                chatMsg.setMCreatedAt(chatMsg.getMMsgId());
                chatMsg.setIsSendSuc(true);
                chatMsg.setIsReSending(false);

                FeedbackDbHelper.update(chatMsg);

                if (callback != null) {
                    callback.onSuccess(chatMsg);
                }
            }
        });
    }

    @Override
    public void sendNewMsg(String conversationId, String content, SendCallback callback) {
        // Captured before the request so a failed message keeps the moment it was sent. A send
        // time of 5000 is stored as message id -5000 with created-at 5000.
        final long sendTime = System.currentTimeMillis();
        requestService.createConversation(conversationId, content, new AbsResponseCallback<ChatMsg>() {
            @Override
            public void handleFailure(ResponseBean responseBean) {
                super.handleFailure(responseBean);

                // insert to db as failed msg
                ChatMsg msg = new ChatMsg();
                msg.setMFlow(1);
                msg.setMContent(content);
                msg.setMMsgId(-sendTime);
                msg.setIsSendSuc(false);
                msg.setIsReSending(false);
                msg.setMCreatedAt(sendTime);

                // insert
                msg.setId(FeedbackDbHelper.insert2(msg));
                // insert2 returns the database row id. It is set on the failed message before the
                // callback, so a later resend can find the message by id.
                if (callback != null) {
                    callback.onFailure(responseBean.isNetworkError(), msg);
                }
            }

            @Override
            public void handleSuccess(ChatMsg chatMsg) {
                // use messageId to sort
                chatMsg.setMCreatedAt(chatMsg.getMMsgId());
                super.handleSuccess(chatMsg);
                chatMsg.setId(FeedbackDbHelper.insert2(chatMsg));

                if (callback != null) {
                    callback.onSuccess(chatMsg);
                }
            }
        });
    }

    @Override
    public void fetchConversation(final int pageIndex, final long timestamp, ConversationCallback callback) {
        // The page index goes to the API. The timestamp argument is used only below, to bound the
        // lookup of unsent messages.
        requestService.getConversation(pageIndex, -1, new AbsResponseCallback<FeedbackConversationResponse>() {
            @Override
            public void handleFailure(ResponseBean responseBean) {
                super.handleFailure(responseBean);
                if (callback != null) {
                    callback.onError(responseBean.isNetworkError());
                }
            }

            @Override
            public void handleSuccess(FeedbackConversationResponse model) {
                super.handleSuccess(model);
                List<ChatMsg> msgs = model.getMsgList();
                final long curTime;
                long timeLimit = 0;

                for (ChatMsg msg : msgs) {
                    // use messageId to sort
                    msg.setMCreatedAt(msg.getMMsgId());
                }

                // first page to load
                if (pageIndex == 1) {
                    // On page 1, deleteSentMessages runs before the new page is inserted, even
                    // when the page is empty.
                    FeedbackDbHelper.deleteSentMessages();
                }

                if (msgs.isEmpty()) {
                    curTime = timestamp;
                } else {
                    // save
                    if (pageIndex == 1) {
                        FeedbackDbHelper.insertAll(msgs);
                    }

                    curTime = timestamp;
                    ChatTimeUtils.sortMsgs(msgs);

                    // The list is now sorted oldest first. A full page of 20 sets timeLimit to its
                    // oldest time, and a short page leaves it at 0. For example, 20 messages
                    // starting at 7000 give 7000, and 12 messages give 0.
                    timeLimit = msgs.size() == 20 ? msgs.get(0).getMCreatedAt() : 0;
                }

                boolean hasMore = true;
                // Only a page of exactly 20 reports more, so an empty or partial page ends paging.
                if (msgs.size() != 20) {
                    hasMore = false;
                }

                // Unsent local messages in that time range are appended after the sorted server
                // messages, without resorting here.
                List<ChatMsg> unsendMsgs = FeedbackDbHelper.loadUnsentBetween(curTime, timeLimit);
                msgs.addAll(unsendMsgs);

                if (callback != null) {
                    callback.onSuccess(hasMore, msgs);
                }
            }
        });
    }
}
