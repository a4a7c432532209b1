/*
 * Drives the feedback chat screen. It shows the welcome and stored messages at once, then fetches
 * the first server page, and pages through older history on request. Sends and resends go through
 * the model, and its callbacks are posted to the UI thread before touching the view. The view is
 * checked again inside each posted block, since it may be gone by then. The page position and a
 * loading flag are the presenter's own state.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import java.util.LinkedList;
import java.util.List;

/**
 * 意见反馈页面
 */
public class FeedbackPresenter extends FeedbackContract.Presenter {

    /**
     * Last page loaded, which stays 0 until the first page succeeds; loadMore asks for the next
     * one. mIsInLoadMore blocks overlapping loadMore calls until a callback clears it.
     */
    private int mCurPageIndex = 0;
    private boolean mIsInLoadMore;

    public FeedbackPresenter() {
        this.model = new FeedbackModel();
    }

    @Override
    public void start() {
        List<ChatMsg> list = model.getDefaultMsgs();
        // The welcome message goes in at index 0. Its created-at of 0 also keeps it first once the
        // list is sorted by time.
        list.add(0, model.createWelcomeMsg());
        view.replaceMsgs(list);

        // UI Setting
        view.scrollToBottom();

        loadFirstPage();
    }

    @Override
    public List<ChatMsg> getMsgs() {
        return model.getCachedMsgs();
    }

    @Override
    public void sendMsg(String conversationId, String content) {
        model.sendNewMsg(conversationId, content, new FeedbackContract.Model.SendCallback() {
            @Override
            public void onSuccess(ChatMsg msg) {
                if (view != null) {
                    view.runOnUiThread(() -> FeedbackPresenter.this.showSendResult(true, msg));
                }
            }

            @Override
            public void onFailure(boolean isNetworkError, ChatMsg msg) {
                if (view != null) {
                    view.runOnUiThread(() -> {
                        // A failed send still adds the message, which the model has saved as
                        // failed, so the user can resend it from the list.
                        showSendResult(false, msg);
                        if (isNetworkError && view != null) {
                            view.showToastRes(R.string.common_network_break);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void resendMsg(String conversationId, ChatMsg msg) {
        model.sendResendMsg(conversationId, msg, new FeedbackContract.Model.SendCallback() {
            @Override
            public void onSuccess(ChatMsg msg) {
                if (view != null) {
                    view.runOnUiThread(() -> {
                        // auto reply
                        ChatMsg callbackMsg = model.createAutoReplyMsg(msg.getMCreatedAt() + 1);

                        if (view != null) {
                            // The auto reply gets the sent message's time plus 1 so it sorts right
                            // after it: a message sent at 9000 gets a reply at 9001. The resent
                            // message and its reply go to the view together.
                            view.updateMsgs(msg, callbackMsg);
                            view.scrollToBottom();
                        }
                    });
                }
            }

            @Override
            public void onFailure(boolean isNetworkError, ChatMsg failedMsg) {
                if (view != null) {
                    view.runOnUiThread(() -> {
                        if (isNetworkError && view != null) {
                            view.showToastRes(R.string.common_network_break);
                        }

                        // The model passes no message on failure, so the outer msg, the one being
                        // resent, is marked failed and not resending.
                        msg.setIsReSending(false);
                        msg.setIsSendSuc(false);
                        if (view != null) {
                            view.updateMsg(msg);
                        }
                    });
                }
            }
        });
    }

    private void loadFirstPage() {
        // Opening the conversation resets the stored unread count to 0 before fetching.
        FeedbackPrefs.setUnreadMsgCount(0);

        model.fetchConversation(1, System.currentTimeMillis(), new FeedbackContract.Model.ConversationCallback() {
            @Override
            public void onSuccess(boolean hasNext, List<ChatMsg> msgs) {
                PartyLog.debug("FeedbackPresenter", "loadFirstPageNetMsg->onSuc" + msgs);
                if (view != null) {
                    view.runOnUiThread(() -> {
                        if (msgs != null && !msgs.isEmpty()) {
                            // A non-empty page gets the welcome message appended and replaces the
                            // list. An empty page leaves the stored messages on screen. Either
                            // way, the page index becomes 1.
                            msgs.add(model.createWelcomeMsg());

                            if (view != null) {
                                view.replaceMsgs(msgs);
                                view.scrollToBottom();
                            }
                        }

                        // finish refresh
                        if (view != null) {
                            view.finishRefresh();
                        }

                        // paging
                        mCurPageIndex = 1;
                    });
                }
            }

            @Override
            public void onError(boolean isNetworkError) {
                // Non-network errors show no toast, but the refresh is always finished.
                if (view != null) {
                    view.runOnUiThread(() -> {
                        if (view != null) {
                            if (isNetworkError) {
                                view.showToastRes(R.string.common_network_break);
                            }
                            view.finishRefresh();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadMore() {
        PartyLog.debug("FeedbackPresenter", "loadMore->mCurPageIndex:"
                + mCurPageIndex + " mIsInLoadMore:" + mIsInLoadMore);
        if (!mIsInLoadMore) {
            mIsInLoadMore = true;

            // Requests the page after the last one loaded. Before the first page succeeds, that is
            // page 1 with the current time. Otherwise the time comes from the second cached
            // message, or the current time when fewer than two are cached. For example, cached
            // times 0, 4000 and 6000 give 4000.
            int pageIndex = mCurPageIndex + 1;
            long timestamp;

            if (pageIndex == 1) {
                timestamp = System.currentTimeMillis();
            } else {
                List<ChatMsg> msgList = model.getCachedMsgs();

                if (msgList.isEmpty() || msgList.size() == 1) {
                    timestamp = System.currentTimeMillis();
                } else {
                    timestamp = msgList.get(1).getMCreatedAt();
                }
            }

            model.fetchConversation(pageIndex, timestamp, new FeedbackContract.Model.ConversationCallback() {
                @Override
                public void onSuccess(boolean hasNext, List<ChatMsg> msgs) {
                    PartyLog.debug("FeedbackPresenter", "invokeGetConversationApi->onSuc"
                            + msgs + " PageIndex:" + mCurPageIndex);
                    if (view != null) {
                        view.runOnUiThread(() -> {
                            if (msgs != null && !msgs.isEmpty()) {
                                // append
                                if (view != null) {
                                    view.appendMsgs(msgs);
                                }

                                // The page counter advances only when the page was non-empty and
                                // more pages remain.
                                if (hasNext) {
                                    // paging
                                    ++mCurPageIndex;
                                }
                            }

                            // finish refresh
                            if (view != null) {
                                view.finishRefresh();
                            }

                            // load complete
                            mIsInLoadMore = false;
                        });
                    }
                }

                @Override
                public void onError(boolean isNetworkError) {
                    if (view != null) {
                        view.runOnUiThread(() -> {
                            if (isNetworkError && view != null) {
                                view.showToastRes(R.string.common_network_break);
                            }
                            if (view != null) {
                                view.finishRefresh();
                            }

                            // load complete
                            mIsInLoadMore = false;
                        });
                    }
                }
            });
        }
    }

    /**
     * On success, the sent message and its auto reply are added together; on failure, only the
     * failed message is added. Either way the list scrolls to the bottom.
     */
    private void showSendResult(boolean isSendSuc, ChatMsg msg) {
        // UI displays msg in the list
        if (view != null) {
            if (isSendSuc) {
                List<ChatMsg> msgList = new LinkedList<>();
                msgList.add(msg);

                // auto reply
                ChatMsg callbackMsg = model.createAutoReplyMsg(msg.getMCreatedAt() + 1);

                msgList.add(callbackMsg);
                view.addMsgs(msgList);
            } else {
                view.addMsg(msg);
            }

            view.scrollToBottom();
        }
    }
}
