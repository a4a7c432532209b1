/*
 * Shows a tips overlay on the camera screen that closes when its root view is tapped. Closing pops
 * it off the fragment back stack, after first telling the host camera presenter to resume
 * recording. When the display has a notch, the filter tip image is pushed down by the notch height
 * so it stays visible.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;

public class CameraGuideTipsFragment extends BaseFragment implements View.OnClickListener {
    private View guideView;
    /**
     * Presenter of the host activity. It is set in onAttach only when the host is a
     * CameraActivity; otherwise it stays null and the tip closes without resuming recording.
     */
    private CameraPresenterContract.CameraControlView callback;

    @Override
    protected boolean shouldAttachToActivity() {
        return true;
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guideView = inflater.inflate(R.layout.videotool_camera_guidetips_fragment, container, false);
        return guideView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (guideView != null) {
            guideView.setOnClickListener(this);
        }
        // The cast assumes the filter tip image sits directly in a RelativeLayout. A notch height
        // of 0 or less leaves the layout untouched.
        if (ImmersiveUtils.hasNotch()) {
            PartyLog.debug("CameraGuideTipsFragment", "hasNotchInScreen->");
            int notchHeight = ImmersiveUtils.getNotchHeight();
            if (notchHeight > 0) {
                ImageView btnFilters = guideView.findViewById(R.id.videotool_camera_tips_filter);
                RelativeLayout.LayoutParams tfLayoutParams = (RelativeLayout.LayoutParams) btnFilters.getLayoutParams();
                tfLayoutParams.topMargin = notchHeight;
                btnFilters.setLayoutParams(tfLayoutParams);
            }
        }
    }

    @Override
    public boolean consumesBackPress() {
        return true;
    }

    @Override
    public void onClick(View v) {
        exitFragment2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraActivity) {
            callback = ((CameraActivity) context).getPresenter();
        }
    }

    /**
     * Returns early when no FragmentManager is attached or its state is already saved, because
     * popping the back stack after state is saved throws. In both early returns recording is not
     * resumed either.
     */
    private void exitFragment2() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.isStateSaved()) {
            PartyLog.warn("CameraGuideTipsFragment", "CameraGuideTipsFragment exitFragment() stateSaved");
            return;
        }
        if (null != callback) {
            callback.onRecordResume();
        }
        fragmentManager.popBackStack();
    }
}
