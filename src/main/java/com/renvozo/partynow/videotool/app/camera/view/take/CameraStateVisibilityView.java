/*
 * Image view whose visibility is gated by a camera take state. A request to become VISIBLE is
 * turned into INVISIBLE unless the last state given had the configured key/value pair.
 */
package com.renvozo.partynow.videotool.app.camera.view.take;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.CameraTakeState;
import unnamed.TakeStateListener;

@SuppressLint("AppCompatCustomView")
public class CameraStateVisibilityView extends ImageView
        implements TakeStateListener {
    private int stateKey;
    private int stateValue;
    private boolean visibleByState = false;

    public CameraStateVisibilityView(Context context) {
        super(context);
    }

    public CameraStateVisibilityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateKeys(int stateKey, int stateValue) {
        this.stateKey = stateKey;
        this.stateValue = stateValue;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE requests change; GONE and INVISIBLE pass through. The flag starts false, so
        // before any state arrives VISIBLE becomes INVISIBLE.
        if (visibility == VISIBLE && !visibleByState) {
            visibility = INVISIBLE;
        }
        super.setVisibility(visibility);
    }

    @Override
    public void setTakeState(CameraTakeState takeState) {
        // A new state does not change the current visibility; it applies from the next
        // setVisibility call.
        this.visibleByState = takeState.hasState(stateKey, stateValue);
    }
}
