/*
 * Shows the choice of segmented shooting mode. Once inflated, it binds four child views by id and
 * fills two of them from a SegmentMode. When its enabled state changes, it swaps between that mode
 * display and a formatted description.
 */
package com.renvozo.partynow.videotool.app.camera.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;

import unnamed.R;

//  ------------------------------------
//  分段拍摄模式选择
//  ------------------------------------

public class CameraSegmentModeLayout extends RelativeLayout {


    public CameraSegmentModeLayout(Context context) {
        super(context);
    }

    public CameraSegmentModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private TextView timeText;
    private View dividerView;
    private TextView segmentText;
    private TextView descText;
    private SegmentMode segmentMode;

    /**
     * Looks up the children from the inflated layout. Every setter below uses these fields, so
     * none may be called before onFinishInflate has run.
     */
    private void initViews() {
        timeText = (TextView) findViewById(R.id.videotool_camera_segment_one_tv);
        segmentText = (TextView) findViewById(R.id.videotool_camera_segment_two_tv);
        descText = (TextView) findViewById(R.id.videotool_camera_segment_three_tv);
        dividerView = findViewById(R.id.videotool_camera_segment_divider_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }


    public void setDescription(String time, String segment) {
        final Resources resources = getResources();
        // Fills the videotool_camera_segment_des format string with time as the first argument and
        // segment as the second.
        String text = resources.getString(R.string.videotool_camera_segment_des, time, segment);
        descText.setText(text);
    }


    public void setSegmentClickable(boolean clickable) {
        // Acts only on a real change. A view starts enabled, so calling this with true on a fresh
        // layout leaves the visibility set in XML untouched. False hides the time, segment and
        // divider and shows the description; true does the reverse.
        if (isEnabled() != clickable) {
            setEnabled(clickable);
            if (clickable) {
                segmentText.setVisibility(VISIBLE);
                timeText.setVisibility(VISIBLE);
                dividerView.setVisibility(VISIBLE);
                descText.setVisibility(GONE);
            } else {
                segmentText.setVisibility(GONE);
                timeText.setVisibility(GONE);
                dividerView.setVisibility(GONE);
                descText.setVisibility(VISIBLE);
            }
        }
    }

    public SegmentMode getSegmentMode() {
        return segmentMode;
    }

    /**
     * A null mode throws here, because its display strings are read at once.
     */
    public void setSegmentMode(SegmentMode segmentMode) {
        this.segmentMode = segmentMode;
        timeText.setText(segmentMode.getDisplayTime());
        segmentText.setText(segmentMode.getDisplaySegment());
    }
}
