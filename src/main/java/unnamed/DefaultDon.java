/*
 * Shows an overlay dialog from a Builder by adding a full-screen root view to the activity's
 * content frame, with the chosen layout inside a container. show adds the root once. dismiss,
 * cancel and a tap on the root all go through finishDismiss, which either plays the hide animation
 * or removes the root at once. The trigger is recorded so hideView can report a cancel to the
 * listener. The root carries this object as a tag so DonHelper can find it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import engineer.echo.don.widget.DonFrameLayout;

public class DefaultDon extends Don {
    private Animation showAnim;
    private Animation hideAnim;

    private ViewGroup contentParent;

    private DonFrameLayout containerView;
    private DonLayout layout;
    private FrameLayout rootView;
    private StateListener listener;

    private boolean dismissOnTouch;
    private float dimAmount;
    private int layoutType;
    private int autoDismissDelay;
    private boolean cancelable;
    private Object tag;

    /**
     * Set just before each finishDismiss call. When a listener is present, hideView reports
     * onCancel for values above 0 and then resets the field to 0.
     */
    private int dismissType = 0;// 0 = dismiss(), 1 = cancel(), 2 = click outside

    private DefaultDon() {
    }

    DefaultDon(Builder builder) {
        Activity activity = builder.activity;
        dismissOnTouch = builder.dismissOnTouch;
        dimAmount = builder.dimAmount;
        layoutType = builder.layoutType;
        autoDismissDelay = builder.delay;
        listener = builder.listener;
        cancelable = builder.cancelable;
        tag = builder.tag;
        // Animation ids of 0 mean none, and that is the Builder default.
        if (builder.showAnimRes > 0) {
            showAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), builder.showAnimRes);
        }
        if (builder.hideAnimRes > 0) {
            hideAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), builder.hideAnimRes);
            // The root is removed only when the exit animation ends, so the dialog stays attached
            // while the animation plays.
            hideAnim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    hideView();
                }
            });
        }

        DonConfig config = new DonConfig();
        config.setType(layoutType);
        config.setTitle(builder.title);
        config.setNegativeText(builder.negativeText);
        config.setNegativeAction(builder.negativeAction);
        config.setPositiveText(builder.positiveText);
        config.setPositiveAction(builder.positiveAction);
        config.setMessage(builder.message);
        config.setTitleRes(builder.titleRes);
        config.setShowShadow(builder.showShadow);
        config.setItemListener(builder.itemListener);
        config.setItems(builder.items);
        config.setDrawUnder(builder.drawUnder);

        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        contentParent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // top-layout
        rootView = (FrameLayout) inflater.inflate(R.layout.layout_don, contentParent, false);
        // -1 is MATCH_PARENT for both sides, so the root and its dim colour cover the whole
        // content frame.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Simple types 0 and 1 get no tap handler and close on the auto-dismiss timer instead.
        // Other types close on a tap that reaches the root, but only while dismissOnTouch is set.
        if (!DonHelper.isSimpleType(layoutType)) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnTouch) {
                        dismissOnClick();
                    }
                }
            });
        }
        // container
        containerView = (DonFrameLayout) rootView.findViewById(R.id.layout_don_container);
        setDimAmount(dimAmount);
        // The Builder default of -1 leaves the container's own radius unchanged.
        if (builder.cornerRadius >= 0) {
            containerView.setRadius(builder.cornerRadius);
        }
        // 一定要传递自定义弹窗
        if (layoutType == 6 && builder.customLayout == null) {
            // 用默认样式兜底
            layoutType = 0;
        }
        // Type 1 and any unlisted value fall into default and get DefaultDonLayout. Types 3 and 4
        // share ConfirmDonLayout.
        switch (layoutType) {
            default:
            case 0:
                layout = new DefaultDonLayout(inflater, builder.layoutRes);
                break;
            case 6:
                layout = builder.customLayout;
                break;
            case 5:
                layout = new ItemSelectDonLayout(inflater, builder.layoutRes);
                break;
            case 2:
                layout = new AlertDonLayout(inflater, builder.layoutRes);
                break;
            case 3:
            case 4:
                layout = new ConfirmDonLayout(inflater, builder.layoutRes);
                break;
        }
        // The layout gets its controller before its view is attached and its config after, so
        // AbstractDonLayout.dismiss already works when the config is applied.
        layout.setDon(this);
        containerView.addView(layout.getView());
        layout.setConfig(config);
        // Container size, margin and gravity come from the layout.
        FrameLayout.LayoutParams root = new FrameLayout.LayoutParams(layout.getWidth(), layout.getHeight());
        int margin = layout.getMargin();
        root.setMargins(margin, margin, margin, margin);
        root.gravity = layout.getGravity();
        containerView.setLayoutParams(root);
        rootView.setTag(R.id.tag_for_don_self, this);
    }

    private void showView() {
        // Adding only when the root is absent makes repeated show calls no-ops. The animation, the
        // visibility callback and the timer therefore fire once per display.
        if (contentParent.indexOfChild(rootView) < 0) {
            contentParent.addView(rootView);
            if (showAnim != null) {
                containerView.startAnimation(showAnim);
            }
            if (listener != null) {
                listener.onVisibilityChanged(this, true);
            }
            // The timer calls finishDismiss directly and leaves dismissType unchanged.
            if (autoDismissDelay > 0 && DonHelper.isSimpleType(layoutType)) {
                scheduleDismiss(autoDismissDelay);
            }
        }
    }

    private void hideView() {
        if (contentParent.indexOfChild(rootView) >= 0) {
            contentParent.removeView(rootView);
            if (listener != null) {
                listener.onVisibilityChanged(this, false);
                if (dismissType > 0) {// cancelled or dismissed by a click
                    listener.onCancel(this);
                    dismissType = 0;
                }
            }
        }
    }

    private void finishDismiss() {
        // Fields are null only for the private no-arg constructor.
        if (contentParent == null || rootView == null) {
            return;
        }
        if (showAnim != null && !showAnim.hasEnded()) {// 上次动画未完成，做一次即消失
            showAnim.cancel();
            hideView();
        } else if (hideAnim != null) {
            hideAnim.cancel();
            containerView.startAnimation(hideAnim);
        } else {
            hideView();
        }
    }

    private void scheduleDismiss(long delay) {
        // A delay of 0 or less dismisses synchronously. A positive delay posts the dismissal to
        // the root view's message queue.
        if (delay > 0) {
            if (rootView != null) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishDismiss();
                    }
                }, delay);
            }
        } else {
            finishDismiss();
        }
    }

    private void setDimAmount(float amount) {
        if (rootView != null) {
            // The alpha is 255 times the amount, truncated, on black. For example, 0.5 gives (int)
            // 127.5 = 127, and the default 0 makes the root fully transparent.
            rootView.setBackgroundColor(Color.argb((int) (255 * amount), 0x00, 0x00, 0x00));
        }
    }

    public void setConfig(DonConfig config) {
        if (layout != null) {
            layout.setConfig(config);
        }
    }

    @Override
    public void setCallbacks(Runnable positiveAction, Runnable negativeAction) {
        if (layout != null) {
            DonConfig config = layout.getConfig();
            if (config != null) {
                boolean update = false;
                if (config.getPositiveAction() != positiveAction) {
                    config.setPositiveAction(positiveAction);
                    update = true;
                }
                if (config.getNegativeAction() != negativeAction) {
                    config.setNegativeAction(negativeAction);
                    update = true;
                }
                if (update) {
                    setConfig(config);
                }
            }
        }
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public boolean isShowing() {
        // True only between the addView in showView and the removeView in hideView.
        return rootView != null && rootView.getParent() != null;
    }

    @Override
    public void show() {
        if (contentParent != null && rootView != null) {
            showView();
        }
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        if (layout instanceof ProgressDonLayout) {
            ((ProgressDonLayout) layout).setProgress(layoutMode);
        }
    }

    @Override
    public void dismiss() {
        dismissType = 0;
        finishDismiss();
    }

    @Override
    public void cancel() {
        dismissType = 1;
        finishDismiss();
    }

    /**
     * Marked as 2 so the listener gets onCancel just as it does for cancel().
     */
    private void dismissOnClick() {
        dismissType = 2;
        finishDismiss();
    }

    @Override
    public Object getTag() {
        return tag;
    }
}
