/*
 * Defines the contract for the feedback chat screen. The view side shows, adds and reorders
 * messages. The model reads cached and stored messages, builds local welcome and auto-reply
 * messages, and sends and fetches through the server. The abstract presenter sits between the two.
 * Model sends and page fetches report back through callbacks, not return values.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import java.util.List;

public class FeedbackContract {

    public interface View2 extends MvpView {

        /**
         * 滚动到底部
         */
        void scrollToBottom();

        /**
         * 完成刷新
         */
        void finishRefresh();

        /**
         * 添加数据
         */
        void addMsg(ChatMsg msg);

        /**
         * 更新消息状态
         */
        void updateMsg(ChatMsg msg);

        /**
         * 消息发送完成，同时回复消息
         */
        void updateMsgs(ChatMsg sentMsg, ChatMsg replyMsg);

        /**
         * 追加消息
         */
        void appendMsgs(List<ChatMsg> msgs);

        /**
         * 添加并排序消息
         */
        void addMsgs(List<ChatMsg> msgs);

        /**
         * 替换列表数据
         */
        void replaceMsgs(List<ChatMsg> msgs);

    }

    public interface Model extends BaseModel {

        /**
         * 获取本地缓存消息
         */
        List<ChatMsg> getCachedMsgs();

        /**
         * 获取默认消息
         */
        List<ChatMsg> getDefaultMsgs();

        /**
         * 创建自动回复消息
         */
        ChatMsg createAutoReplyMsg(long timestamp);

        /**
         * 获取欢迎语
         */
        ChatMsg createWelcomeMsg();

        /**
         * 重发消息
         */
        void sendResendMsg(String conversationId, ChatMsg msg, SendCallback callback);

        /**
         * 发送新消息
         */
        void sendNewMsg(String conversationId, String content, SendCallback callback);

        /**
         * 分页获取会话消息
         */
        void fetchConversation(int pageIndex, long timestamp, ConversationCallback callback);

        /**
         * onFailure carries whether the failure was a network error, plus a message that may be
         * null when there is none to hand back.
         */
        interface SendCallback {
            /**
             * 发送成功回调
             */
            void onSuccess(ChatMsg msg);

            /**
             * 发送失败回调
             */
            void onFailure(boolean isNetworkError, ChatMsg msg);
        }

        interface ConversationCallback {
            /**
             * hasNext tells whether another page may follow; list holds that page's messages.
             */
            void onSuccess(boolean hasNext, List<ChatMsg> list);

            void onError(boolean isNetworkError);
        }
    }

    /**
     * Binds the View2 and Model above. Concrete presenters supply the message list and the send,
     * resend and paging actions.
     */
    public abstract static class Presenter extends BasePresenter<View2, Model> {
        public abstract List<ChatMsg> getMsgs();

        public abstract void sendMsg(String conversationId, String content);

        public abstract void resendMsg(String conversationId, ChatMsg msg);

        public abstract void loadMore();
    }
}
