/*
 * Adapts chat messages to list rows with three row types: server messages, client messages that
 * were sent, and client messages that failed. Every add, merge, replace or update re-sorts the
 * shared items list by created-at time, oldest first, then notifies the list. Failed rows carry a
 * resend button that opens a confirmation dialog. On confirm, the dialog asks the ResendListener
 * whether to retry and, if allowed, swaps the button for a spinning progress icon.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 消息列表的adapter
 */
public class FeedbackMsgAdapter extends BaseItemAdapter<ChatMsg> {

    /**
     * Same ascending order as ChatTimeUtils.msgComparator. A later created-at gives 1 and an
     * earlier one gives -1. Equal times, or a null on either side, give 0.
     */
    private Comparator<ChatMsg> msgComparator = (chatMsg, chatMsg1) -> {
        if (chatMsg != null && chatMsg1 != null) {
            long time = chatMsg.getMCreatedAt();
            long time1 = chatMsg1.getMCreatedAt();
            if (time - time1 > 0) {
                return 1;
            }

            if (time - time1 < 0) {
                return -1;
            }
        }

        return 0;
    };

    /**
     * 重发消息代理
     */
    private ResendListener sendListener;

    public FeedbackMsgAdapter(Context context, List<ChatMsg> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        return this.getMsgType(items.get(position));
    }

    /**
     * Maps a message to its view type: 2 for a server message, 0 for a sent client message, 1 for
     * a failed one. The value starts at 2, so a server message keeps it with no assignment.
     */
    public int getMsgType(ChatMsg msg) {
        int msgType = 2;
        if (msg.isServerMsg()) {
            // 服务器消息
        } else if (!msg.isServerMsg() && msg.isSendSuc()) {
            // 客户端消息,发送成功
            msgType = 0;
        } else if (!msg.isServerMsg() && !msg.isSendSuc()) {
            // 客户端消息，发送失败
            msgType = 1;
        }

        return msgType;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Turns a view type into a layout. An unknown type falls back to the server message
        // layout.
        int layoutId = R.layout.community_feedback_server_msg_layout;
        if (viewType == 2) {
            // 服务器消息
            layoutId = R.layout.community_feedback_server_msg_layout;
        } else if (viewType == 0) {
            // 客户端消息,发送成功
            layoutId = R.layout.community_feedback_client_msg_layout;
        } else if (viewType == 1) {
            // 客户端消息，发送失败
            layoutId = R.layout.community_feedback_client_failed_msg_layout;
        }

        return layoutId;
    }

    @Override
    public void fillItem(BaseViewHolder holder, int position, ChatMsg item) {
        // time
        if (!item.isFakeRecv()) {
            // Only non-fake messages show a time, formatted by ChatTimeUtils relative to today.
            // Fake ones, such as the welcome and the auto reply, hide the label.
            holder.setText(R.id.community_feedback_msg_time_tv, ChatTimeUtils.formatTime(item.getMCreatedAt()));
            holder.setVisibility(R.id.community_feedback_msg_time_tv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.community_feedback_msg_time_tv, View.GONE);
        }

        // The type is recomputed from the item, so binding matches the layout chosen for that row.
        int msgType = getMsgType(item);
        if (msgType == 2) {
            bindServerMsg(item, holder);
        } else if (msgType == 0) {
            bindClientMsg(item, holder);
        } else if (msgType == 1) {
            bindFailedMsg(item, holder);
        }
    }

    /*绑定文本消息*/
    private void bindServerMsg(ChatMsg mMsg, BaseViewHolder holder) {
        holder.setText(R.id.community_feedback_server_msg_tv, mMsg.getContent());
    }

    /*绑定文本消息*/
    private void bindClientMsg(ChatMsg mMsg, BaseViewHolder holder) {
        holder.setText(R.id.community_feedback_client_msg_tv, mMsg.getContent());
    }

    /*绑定发送失败消息*/
    private void bindFailedMsg(ChatMsg mMsg, BaseViewHolder holder) {
        holder.setText(R.id.community_feedback_client_msg_tv, mMsg.getContent());

        if (mMsg.isReSending()) {
            // 正在重发
            holder.setVisibility(R.id.community_feedback_resend_iv, View.GONE);
            // While a resend is running, the progress icon spins. An animation kept in its tag by
            // the confirm action is cancelled and reset so it starts over; otherwise a new one is
            // made. Clearing first drops any animation left from an earlier bind of this view.
            View v = holder.getView(R.id.community_feedback_resend_progress_iv);
            v.setVisibility(View.VISIBLE);

            // animation
            v.clearAnimation();

            RotateAnimation animation;
            Object obj = v.getTag();
            if (obj instanceof RotateAnimation) {
                animation = (RotateAnimation) obj;
                animation.cancel();
                animation.reset();
            } else {
                animation = createRotateAnimation();
            }

            v.setAnimation(animation);
            animation.start();
        } else {
            // When not resending, the resend button shows and the progress icon hides. Its
            // animation is stopped and its tag dropped, so a reused row does not keep spinning.
            View resendView = holder.getView(R.id.community_feedback_resend_iv);
            resendView.setVisibility(View.VISIBLE);

            // record id
            resendView.setTag(mMsg.getId());

            View progView = holder.getView(R.id.community_feedback_resend_progress_iv);
            progView.setVisibility(View.GONE);

            // stop animation
            progView.clearAnimation();
            progView.setTag(null);

            resendView.setOnClickListener(view -> {
                // The button's tag holds the id of the message last bound to it. If a later bind
                // changed that id, this older listener returns without acting.
                Object tag = resendView.getTag();
                if (!(tag instanceof Long)) {
                    return;
                }

                if (((Long) tag).longValue() != mMsg.getId().longValue()) {
                    PartyLog.debug("MsgRvAdapter", "resendView.setOnClickListener->tag curMsgId changed!");
                    return;
                }

                // 点击重发按钮，弹出对话框进行确定操作
                Don dlg = new Don.Builder((FragmentActivity) context)
                        .setLayoutType(5)
                        .setDimAmount(0.5f)
                        .setThemeRes(R.style.DonStyle)
                        .setMessageRes(R.string.community_feedback_alert_send_msg_error)
                        .setCancelable(false)
                        .setPositiveAction(() -> {
                            // Only when a listener exists and canResend approves is the message
                            // marked as resending and the spinner started. The animation is stored
                            // in the progress icon's tag so a rebind can restart it instead of
                            // creating another.
                            if (sendListener != null && sendListener.canResend(mMsg)) {
                                mMsg.setIsReSending(true);
                                resendView.setVisibility(View.GONE);
                                progView.setVisibility(View.VISIBLE);
                                // start animation
                                RotateAnimation animation = createRotateAnimation();
                                progView.setAnimation(animation);
                                animation.start();
                                progView.setTag(animation);
                            }
                        })
                        .build();

                dlg.show();
            });
        }
    }

    /**
     * 添加消息
     */
    public void addMsg(ChatMsg mMsg) {
        // A null message is ignored; otherwise it is added and the whole list is resorted.
        if (mMsg != null) {
            items.add(mMsg);
            Collections.sort(items, msgComparator);
            notifyDataChanged();
        }
    }

    /**
     * 添加历史消息
     *
     * @param msgs 添加的消息
     */
    public void addMsgs(List<ChatMsg> msgs) {
        if (msgs != null && !msgs.isEmpty()) {
            items.addAll(msgs);
            Collections.sort(items, msgComparator);
            notifyDataChanged();
        }
    }

    /*合并消息，排重*/

    /**
     * 合并消息
     *
     * @param msgs 合并的消息
     */
    public void mergeMsgs(List<ChatMsg> msgs) {
        // Combines the current items with the new ones and drops duplicates through a HashSet,
        // which relies on ChatMsg's equals and hashCode. The set loses order, so the rebuilt list
        // is sorted again. Null or empty input leaves items untouched.
        if (msgs != null && !msgs.isEmpty()) {
            // merge
            List<ChatMsg> list = new LinkedList<>();
            list.addAll(items);
            list.addAll(msgs);

            // set, remove duplicated msg
            Set<ChatMsg> newSet = new HashSet<>();
            newSet.addAll(list);

            // clear
            items.clear();

            // add all again
            items.addAll(newSet);
            Collections.sort(items, msgComparator);
            notifyDataChanged();
        }
    }

    /**
     * 替换消息，用于按下拉刷新时
     *
     * @param msgs 待替换的消息
     */
    public void replaceMsgs(List<ChatMsg> msgs) {
        // Null or empty input keeps the current items, so an empty result does not blank the list.
        if (msgs != null && !msgs.isEmpty()) {
            items.clear();
            items.addAll(msgs);
            Collections.sort(items, msgComparator);
            notifyDataChanged();
        }
    }

    /**
     * 更新消息
     *
     * @param oldMsg 前一个状态的消息，如果这个消息不填写，则替换的消息为空
     * @param newMsg 更新的消息（比如自动关闭的消息），如果这个消息不填，则只删除替换的消息
     */
    public void updateMsg(ChatMsg oldMsg, ChatMsg newMsg) {
        // Finds the first item whose id equals oldMsg's id, removes it, adds oldMsg in its place,
        // then adds newMsg. For example, with item ids 3 and 7 and an oldMsg id of 7, the id-7
        // entry is swapped for oldMsg. If no id matches, or oldMsg has no id, oldMsg is not added.
        // Sorting and notifying happen only when at least one argument is non-null.
        if (oldMsg != null) {
            // removed by oldMsg
            final Long oldId = oldMsg.getId();
            int index = -1;

            if (items != null && oldId != null) {
                for (int i = 0; i < items.size(); ++i) {
                    ChatMsg m = items.get(i);
                    Long id = m.getId();
                    // The ids are boxed Longs, so they are compared by value with equals.
                    if (id != null && id.equals(oldId)) {
                        index = i;
                        break;
                    }
                }
            }

            if (index >= 0) {
                items.remove(index);
                items.add(oldMsg);
            }
        }

        if (newMsg != null) {
            items.add(newMsg);
        }

        if (oldMsg != null || newMsg != null) {
            Collections.sort(items, msgComparator);
            notifyDataChanged();
        }
    }

    /**
     * 按id更新消息
     *
     * @param msg 更新的消息
     */
    public void updateMsgById(ChatMsg msg) {
        // Works like updateMsg without a second message. Nothing changes and nothing is notified
        // when msg, its id, or a matching entry is missing.
        if (msg != null) {
            final Long id = msg.getId();
            int index = -1;

            if (items != null && id != null) {
                for (int i = 0; i < items.size(); ++i) {
                    ChatMsg m = items.get(i);
                    Long curId = m.getId();
                    // The boxed Longs are compared by value, the same as in updateMsg.
                    if (curId != null && curId.equals(id)) {
                        index = i;
                        break;
                    }
                }
            }

            if (index >= 0) {
                items.remove(index);
                items.add(msg);
                Collections.sort(items, msgComparator);
                notifyDataChanged();
            }
        }
    }


    /**
     * Builds a linear spin about the view's center, one full turn per 500 ms, repeating until
     * cleared or cancelled.
     */
    private RotateAnimation createRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);

        return animation;
    }

    public void setSendListener(ResendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Decides whether a failed message may be resent. Returning false leaves the row showing the
     * resend button.
     */
    public interface ResendListener {
        boolean canResend(ChatMsg msg);
    }
}
