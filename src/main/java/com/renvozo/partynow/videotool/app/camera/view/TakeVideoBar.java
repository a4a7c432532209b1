/*
 * Wraps one of two implementations of the video-taking progress bar and routes each call to it.
 * The constructor reads the mode style attribute and builds exactly one child, so one of the two
 * bar fields stays null. Each public method forwards to whichever bar exists. Three calls (the
 * limit check, confirming a segment and setting the segment count) reach only the second kind, and
 * do nothing or return false under mode 1. Getters fall back to 0, 0f, false or an empty list when
 * neither field is set.
 */
package com.renvozo.partynow.videotool.app.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ModeOneTakeBar;
import unnamed.ModeTwoTakeBar;
import unnamed.R;

/**
 * 拍摄进度
 */

public class TakeVideoBar extends FrameLayout {

    private ModeOneTakeBar modeOneBar;
    private ModeTwoTakeBar modeTwoBar;
    /**
     * Value of the mode style attribute. 1 selects ModeOneTakeBar; any other value, including the
     * default 0, selects ModeTwoTakeBar.
     */
    private int mode;

    public TakeVideoBar(Context context) {
        this(context, null);
    }

    public TakeVideoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeVideoBar(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TypedArray only serves to read the mode and is recycled at once. The same
        // AttributeSet is then handed to whichever child is built below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Musv_TakeVideoBar_Style);
        mode = typedArray.getInt(R.styleable.Musv_TakeVideoBar_Style_mode, 0);
        typedArray.recycle();
        if (mode == 1) {
            modeOneBar = new ModeOneTakeBar(context, attrs);
            // Adds the child at index 0 so it fills this frame, without asking for a new layout
            // pass during construction.
            addViewInLayout(modeOneBar, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            modeTwoBar = new ModeTwoTakeBar(context, attrs);
            addViewInLayout(modeTwoBar, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setNeedToDrawLimitLine(boolean needToDrawLimitLine) {
        if (modeOneBar != null) {
            modeOneBar.setNeedToDrawLimitLine(needToDrawLimitLine);
        } else if (modeTwoBar != null) {
            modeTwoBar.setNeedToDrawLimitLine(needToDrawLimitLine);
        }
    }

    public void reset() {
        if (modeOneBar != null) {
            modeOneBar.reset();
        } else if (modeTwoBar != null) {
            modeTwoBar.reset();
        }
    }

    /**
     * @return 仅第二种模式下有效，其他情况返回 false
     */
    public boolean isLimitReached() {
        // Mode 1 has no limit check, so under that mode this always reports false.
        if (modeTwoBar != null) {
            return modeTwoBar.isLimitReached();
        }
        return false;
    }

    public List<Long> getSelectionList() {
        // Collections.emptyList is immutable, so callers must not add to the list returned when no
        // child exists.
        List<Long> listSelect = Collections.emptyList();
        if (modeOneBar != null) {
            listSelect = modeOneBar.getSelectionList();
        } else if (modeTwoBar != null) {
            listSelect = modeTwoBar.getSelectionList();
        }
        return listSelect;
    }

    /**
     * Returns whatever the child reports, or false when there is no child.
     */
    public boolean setSelectionList(ArrayList<Long> listSelect) {
        boolean result = false;
        if (modeOneBar != null) {
            result = modeOneBar.setSelectionList(listSelect);
        } else if (modeTwoBar != null) {
            result = modeTwoBar.setSelectionList(listSelect);
        }
        return result;
    }

    @Override
    public void setVisibility(int visibility) {
        // Sets visibility on the frame and on the child directly, so the child's own visibility
        // matches this view's.
        super.setVisibility(visibility);
        if (modeOneBar != null) {
            modeOneBar.setVisibility(visibility);
        } else if (modeTwoBar != null) {
            modeTwoBar.setVisibility(visibility);
        }
    }

    public void deleteSegment() {
        if (modeOneBar != null) {
            modeOneBar.deleteSegment();
        } else if (modeTwoBar != null) {
            modeTwoBar.deleteSegment();
        }
    }

    public void setTakedTime(long takedTime) {
        if (modeOneBar != null) {
            modeOneBar.setTakedTime(takedTime);
        } else if (modeTwoBar != null) {
            modeTwoBar.setTakedTime(takedTime);
        }
    }

    public void cancelSegment() {
        if (modeOneBar != null) {
            modeOneBar.cancelSegment();
        } else if (modeTwoBar != null) {
            modeTwoBar.cancelSegment();
        }

    }


    /**
     * Only the mode 2 bar has a confirm step; in mode 1 this does nothing.
     */
    public void confirmSegment() {
        if (modeTwoBar != null) {
            modeTwoBar.confirmSegment();
        }

    }

    public void setDeleingState(boolean isDeleting) {
        if (modeOneBar != null) {
            modeOneBar.setDeleingState(isDeleting);
        } else if (modeTwoBar != null) {
            modeTwoBar.setDeleingState(isDeleting);
        }

    }

    public int getTakedTimeArrayLength() {
        if (modeOneBar != null) {
            return modeOneBar.getTakedTimeArrayLength();
        } else if (modeTwoBar != null) {
            return modeTwoBar.getTakedTimeArrayLength();
        }
        return 0;

    }

    public float getCursorPos() {
        if (modeOneBar != null) {
            return modeOneBar.getCursorPos();
        } else if (modeTwoBar != null) {
            return modeTwoBar.getCursorPos();
        }
        return 0f;
    }

    /**
     * Forwarded as setSegmentNumber, and only to the mode 2 bar; mode 1 ignores the segment count.
     */
    public void setSegmentNum(int segment) {
        if (modeTwoBar != null) {
            modeTwoBar.setSegmentNumber(segment);
        }
    }

    public void setVideoRate(float rate) {
        if (modeOneBar != null) {
            modeOneBar.setVideoRate(rate);
        } else if (modeTwoBar != null) {
            modeTwoBar.setVideoRate(rate);
        }
    }

    /**
     * Callbacks supplied by the hosting screen. setITakeController passes the same instance to
     * whichever child bar exists.
     */
    public interface TakeController {
        void onDeleteConfirm();

        void onTakeStart();

        void onTakeStop();

        boolean canTake();

        void onTakeFinish();

        void onSegmentChanged(int i);

        void onProgressChanged(int i);
    }

    public void setITakeController(TakeController t) {
        if (modeOneBar != null) {
            modeOneBar.setITakeController(t);
        } else if (modeTwoBar != null) {
            modeTwoBar.setITakeController(t);
        }
    }

    public void setTotalTime(int totalTime) {
        if (modeOneBar != null) {
            modeOneBar.setTotalTime(totalTime);
        } else if (modeTwoBar != null) {
            modeTwoBar.setTotalTime(totalTime);
        }
    }

    public int getTotalTime() {
        if (modeOneBar != null) {
            return modeOneBar.getTotalTime();
        } else if (modeTwoBar != null) {
            return modeTwoBar.getTotalTime();
        }
        return 0;
    }


    /**
     * The duration getters return long values straight from the child. The fallback of 0 applies
     * only when neither bar field is set.
     */
    public long getCurrentVideoDuration() {
        if (modeOneBar != null) {
            return modeOneBar.getCurrentVideoDuration();
        } else if (modeTwoBar != null) {
            return modeTwoBar.getCurrentVideoDuration();
        }
        return 0;
    }

    public long getRemainDuration() {
        if (modeOneBar != null) {
            return modeOneBar.getRemainDuration();
        } else if (modeTwoBar != null) {
            return modeTwoBar.getRemainDuration();
        }
        return 0;
    }

    public int getCurrentVideoSectionCount() {
        if (modeOneBar != null) {
            return modeOneBar.getCurrentVideoSectionCount();
        } else if (modeTwoBar != null) {
            return modeTwoBar.getCurrentVideoSectionCount();
        }
        return 0;
    }

    public float getLeastTakedTimeWidth() {
        if (modeOneBar != null) {
            return modeOneBar.getLeastTakedTimeWidth();
        } else if (modeTwoBar != null) {
            return modeTwoBar.getLeastTakedTimeWidth();
        }
        return 0f;
    }
}
