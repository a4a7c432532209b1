/*
 * Fragment showing a progress bar with a cancel control: the host feeds progress through
 * setProgress and receives cancel clicks through a CancelListener. Hiding the fragment resets the
 * bar to 0, so a reused fragment starts empty the next time it is shown. setProgress needs
 * onViewCreated to have run first, because that is the only place the bar is looked up.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.partynow.framework.widget.BGAProgressBar;

public class ArProgressFragment  extends BaseFragment implements View.OnClickListener {
    public static ArProgressFragment newInstance() {
        return new ArProgressFragment();
    }
    private BGAProgressBar progressBar;
    /**
     * Optional; without it, cancel clicks do nothing.
     */
    private CancelListener cancelListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videotool_ar_category_progress_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (BGAProgressBar)view.findViewById(R.id.videotool_ar_category_progress);
        view.findViewById(R.id.videotool_ar_category_cancel_tv).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.videotool_ar_category_cancel_tv && this.cancelListener != null) {
            this.cancelListener.onCancel(view);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.progressBar.setProgress(0);
        }
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {
        public void onCancel(View view);
    }
}
