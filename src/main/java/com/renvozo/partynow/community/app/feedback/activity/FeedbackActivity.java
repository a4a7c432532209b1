/*
 * Shows a feedback chat screen where the user enters a contact and a message, sends it, and pulls
 * down to load earlier messages. readSavedState wires the views, and initViews builds the list
 * adapter over the presenter's message list. The presenter then drives the list through the View2
 * callbacks: add, append, replace, update, scroll and finishRefresh. Sending and resending both
 * pass through validateInput, which shows a blocking alert when the contact or the message is
 * empty. The contact is saved to preferences on every edit and restored on the next visit, while
 * the message box is cleared on each send.
 */
package com.renvozo.partynow.community.app.feedback.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renvozo.partynow.community.app.feedback.widget.FbRecyclerView;
import com.renvozo.partynow.framework.app.context.TopActionBar;
import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import unnamed.BaseMvpActivity;
import unnamed.R;
import unnamed.FeedbackContract;
import unnamed.FeedbackMsgAdapter;
import unnamed.FeedbackPresenter;
import unnamed.KeyboardUtil;
import unnamed.LengthInputFilter;
import unnamed.StorageUtil;
import unnamed.RefreshHeaderView;
import unnamed.ResourceUtils;
import unnamed.StatusBarUtils;
import unnamed.BaseApplication;
import unnamed.FeedbackPrefs;
import unnamed.LocaleUtils;
import unnamed.NetworkUtils;
import unnamed.Don;

/**
 * 说明：意见反馈页面
 */
public class FeedbackActivity extends BaseMvpActivity implements FeedbackContract.View2 {

    private PtrFrameLayout pullRefreshLayout;
    private RefreshHeaderView refreshHeaderView;
    private RecyclerView msgRecyclerView;
    private Button sendButton;
    private EditText contactEditText;
    private EditText msgEditText;
    private RelativeLayout rootLayout;
    /**
     * Alert codes passed from validateInput to showAlert; a code of 0 there means no alert.
     */
    private final int contactAlertType = 1;

    private final int msgAlertType = 2;
    private FeedbackMsgAdapter chatAdapter;
    /**
     * Navigation bar height; a list height change of exactly this amount is treated as the bar
     * appearing or hiding rather than the keyboard, and does not scroll.
     */
    public int baselineHeight;
    private LinearLayoutManager layoutManager;


    public static void start(Context context) {
        // A null context is ignored and no screen opens.
        if (context != null) {
            context.startActivity(new Intent(context, FeedbackActivity.class));
        }
    }

    @Override
    protected FeedbackContract.Presenter createPresenter(Bundle savedState) {
        return new FeedbackPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(getWindow(), ResourceUtils.getColor2(R.color.framework_color_08090f));
    }

    @Override
    protected void readSavedState(Bundle savedState) {
        // The layout is inflated here, and every view field is assigned in this method.
        setContentView(R.layout.community_feed_back_activity);
        rootLayout = (RelativeLayout) findViewById(R.id.community_feedback_root_rl);
        final TopActionBar topActionBar = (TopActionBar) findViewById(R.id.community_feedback_topbar);
        topActionBar.setLeftOnClickLinstener(view -> {
            FeedbackActivity.this.onBackPressed();
        });
        contactEditText = (EditText) findViewById(R.id.community_feedback_contact_et);

        final String feedbackContact = FeedbackPrefs.getFeedbackContact();
        if (!TextUtils.isEmpty(feedbackContact)) {
            // 恢复上次保存的联系方式
            contactEditText.setText(feedbackContact);
        }
        // Contact length is capped by a filter built with 100 and a callback that toasts the
        // length-limit message; the message box below uses 400 with the same toast.
        contactEditText.setFilters(new InputFilter[]{new LengthInputFilter(100, () -> showToastRes(R.string.community_feedback_input_length_limit))});
        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change is written to preferences, including clearing the field, so the
                // next visit restores exactly what was left.
                FeedbackPrefs.setFeedbackContact(editable.toString());
            }
        });
        msgEditText = (EditText) findViewById(R.id.community_feedback_meg_et);
        // For non-Chinese locales on screens of 240 dpi or less, the hint is shrunk to 12dp over
        // its whole length; a 240 dpi device qualifies, while a 320 dpi one keeps the default
        // size.
        if (!LocaleUtils.isChinese() && getResources().getDisplayMetrics().densityDpi <= 240) {
            SpannableString spannableString = new SpannableString(getString(R.string.community_feedback_msg_hint));
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgEditText.setHint(spannableString);
        }
        msgEditText.setFilters(new InputFilter[]{new LengthInputFilter(400, () -> showToastRes(R.string.community_feedback_input_length_limit))});
        msgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed length decides, so whitespace-only input such as three spaces keeps
                // send disabled. This watcher uses sendButton, which is assigned further down, so
                // the message text must not change before that assignment.
                String content = editable.toString().trim();
                if (content.length() == 0) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
        sendButton = (Button) findViewById(R.id.community_feedback_send_message_btn);
        // Starts disabled to match the empty message box; the watcher above toggles it from then
        // on.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(view -> {
            // With low storage a dialog is shown and nothing is validated or sent.
            if (!StorageUtil.hasEnoughDataStorage()) {
                StorageUtil.showStorageInsufficientDialog(this);
            } else {
                // Both values are trimmed before validation; a failed check shows an alert and
                // keeps the typed text.
                String contact = contactEditText.getText().toString().trim();
                String content = msgEditText.getText().toString().trim();
                if (!validateInput(contact, content)) {
                    return;
                }
                // 点击发送按钮之后，需要清除掉之前输入框中的内容
                msgEditText.setText("");
                ((FeedbackContract.Presenter) presenter).sendMsg(contact, content);
            }

        });
        msgRecyclerView = (RecyclerView) findViewById(R.id.community_feedback_msg_rv);
        layoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(layoutManager);

        pullRefreshLayout = (PtrFrameLayout) findViewById(R.id.community_feedback_ptr_frame);
        refreshHeaderView = new RefreshHeaderView(this);
        pullRefreshLayout.setHeaderView(refreshHeaderView);
        pullRefreshLayout.addPtrUIHandler(refreshHeaderView);
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh can start only when the list cannot scroll further up, meaning
                // its top is showing. The load asks the presenter for more messages and ends when
                // the presenter calls finishRefresh.
                return !msgRecyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ((FeedbackContract.Presenter) presenter).loadMore();
            }
        });

        // Read once here; a value of 0 turns off the navigation-bar exclusion in the size
        // listener.
        baselineHeight = StatusBarUtils.getNavigationBarHeight(this);
        ((FbRecyclerView) msgRecyclerView).setOnSizeChangedListener(
                (w, h, oldw, oldh) -> {
                    // Skips the first layout, when the old sizes are 0, and any growth in height.
                    // With a 126 px bar, going from 1800 to 1674 equals the bar and nothing
                    // scrolls, while 1800 to 1000 scrolls to the last message. An unchanged height
                    // also scrolls, since 0 differs from 126.
                    if (0 != oldw && 0 != oldh && oldh >= h) {// 键盘弹起时逻辑

                        // 高度变化恰好等于虚拟按键高度时不滚动
                        if ((0 == baselineHeight) || (Math.abs((oldh - h)) != baselineHeight)) {
                            scrollToBottom();
                        }
                    }
                }
        );
    }

    @Override
    protected void initViews() {
        // The adapter wraps the presenter's message list. The resend listener returns true only
        // when the input is valid and the network is up; otherwise it shows an alert or a network
        // toast and returns false.
        chatAdapter = new FeedbackMsgAdapter(this, ((FeedbackContract.Presenter)presenter).getMsgs());
        chatAdapter.setSendListener(msgBean -> {

            boolean sendMsgFlag = false;
            String mContact = contactEditText.getText().toString().trim();
            if (!validateInput(mContact, msgBean.getContent()))
                return false;
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
                showToastRes(R.string.common_network_break);
            } else {
                ((FeedbackContract.Presenter) presenter).resendMsg(mContact, msgBean);
                sendMsgFlag = true;
            }
            return sendMsgFlag;
        });
        msgRecyclerView.setAdapter(chatAdapter);
        // A touch-down in the list hides the soft keyboard, and returning false lets the list
        // still scroll and its items still get the touch.
        msgRecyclerView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && KeyboardUtil.isSoftKeyboardShowing(msgRecyclerView)) {
                KeyboardUtil.hideSoftKeyboard(FeedbackActivity.this);
            }
            return false;
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the exit animation after finishing; it slides this screen out at the bottom,
        // matching the bottom-in entry the settings screen uses to open it.
        this.overridePendingTransition(0, R.anim.framework_push_bottom_out);
    }

    @Override
    public void addMsg(ChatMsg msgBean) {
        chatAdapter.addMsg(msgBean);
    }

    @Override
    public void addMsgs(List<ChatMsg> msgBeans) {
        chatAdapter.addMsgs(msgBeans);
    }

    @Override
    public void appendMsgs(List<ChatMsg> msgBeans) {
        chatAdapter.mergeMsgs(msgBeans);
    }

    @Override
    public void replaceMsgs(List<ChatMsg> msgBeans) {
        chatAdapter.replaceMsgs(msgBeans);
    }

    @Override
    public void scrollToBottom() {
        //需要移动到列表最后，要做两次判断，一是先移动到列表，二是部分高度被顶出。
        int pos = chatAdapter.getItemCount() - 1;
        // pos is the last index, for example 4 when there are five messages.
        msgRecyclerView.scrollToPosition(pos);
        //要求最后一个item是完全显示才结束移动
        if (!isLastItemVisible()) {
            // findViewByPosition returns null while the last item is not yet laid out, and the
            // correction is then skipped.
            View v = layoutManager.findViewByPosition(pos);
            if (null != v) {
                int itemBottom = v.getBottom();
                int bottom = msgRecyclerView.getBottom();
                // The two getBottom values are compared directly; when the item's is smaller, for
                // example 900 against 1000, the list scrolls by -100.
                if (itemBottom < bottom) {
                    msgRecyclerView.scrollBy(0, itemBottom - bottom);
                }

            }
        }
    }

    /**
     * Returns false when no item is fully visible (-1). Otherwise it returns true only if the last
     * fully visible index is the final one, which is index 9 when there are 10 messages.
     */
    private boolean isLastItemVisible() {
        final int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        final int totalItemCount = chatAdapter.getItemCount();

        if (lastVisibleItem == -1) {
            return false;
        } else {
            return lastVisibleItem == (totalItemCount - 1);
        }
    }

    @Override
    public void updateMsg(ChatMsg chatMsg) {
        chatAdapter.updateMsgById(chatMsg);
    }

    @Override
    public void updateMsgs(ChatMsg from, ChatMsg to) {
        chatAdapter.updateMsg(from, to);
    }

    @Override
    public void finishRefresh() {
        pullRefreshLayout.refreshComplete();
    }

    private void showAlert(int resultReason) {
        int msgStrId;
        // Any code other than contactAlertType, msgAlertType included, selects the empty-message
        // text.
        if (resultReason == contactAlertType) {
            msgStrId = R.string.community_feedback_alert_empty_contact;
        } else {
            msgStrId = R.string.community_feedback_alert_empty_msg;
        }
        // The dialog is built as not cancelable, dims the window by half and gets a null negative
        // text.
        new Don.Builder(this)
                .setLayoutType(5)
                .setDimAmount(0.5f)
                .setThemeRes(R.style.DonStyle)
                .setMessageRes(msgStrId)
                .setCancelable(false)
                .setNegativeText((String) null)
                .build().show();
    }

    /**
     * Contact is checked before the message, so when both are empty only the contact alert shows.
     * Returns true only when both are non-empty, and shows exactly one alert otherwise.
     */
    private boolean validateInput(String contact, String msgText) {
        int resultReason = 0;
        boolean result = false;
        if (TextUtils.isEmpty(contact)) {
            resultReason = contactAlertType;
        } else if (TextUtils.isEmpty(msgText)) {
            resultReason = msgAlertType;
        } else {
            result = true;
        }
        if (resultReason != 0) {
            showAlert(resultReason);
        }
        return result;
    }
}
