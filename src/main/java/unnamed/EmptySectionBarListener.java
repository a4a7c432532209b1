package unnamed;

import com.renvozo.partynow.videotool.widgets.crop.ChooseVideoSectionBar;

/**
 * Crop bar listener that does nothing until overridden; the bar's events arrive as four: the
 * bar touched (onSectionMoved), the handles let go (onSectionChanged), the timeline come to rest
 * (onScrollStopped) and scrolled to a start time (onScrollTo).
 */
public class EmptySectionBarListener implements ChooseVideoSectionBar.ChooseVideoSectionBarListener {

    public void onSectionChanged() {
    }

    public void onScrollStopped() {
    }

    public void onScrollTo(long timeAt) {
    }

    public void onSectionMoved(ChooseVideoSectionBar bar, float x, float y) {
    }

    @Override
    public void onTouchDown(ChooseVideoSectionBar view, float x, float y) {
        // Touch down is passed on as onSectionMoved with the touch point.
        onSectionMoved(view, x, y);
    }

    @Override
    public void onScrollDragging() {
    }

    @Override
    public void onScrollIdle() {
        // Only idle is passed on. Dragging is ignored.
        onScrollStopped();
    }

    @Override
    public void onCropDurationChanged(long timeMs) {
    }

    @Override
    public void onCropStartChanged(long startTimeMs) {
    }

    @Override
    public void onCropEndChanged(long endTimeMs) {
    }

    @Override
    public void onScrollTimeChanged(long startTimeMs) {
        // The scroll start time, in ms, is passed on as onScrollTo.
        onScrollTo(startTimeMs);
    }

    @Override
    public void onTouchStart() {
    }

    @Override
    public void onTouchEnd() {
        // Touch end is reported as onSectionChanged. The crop start, end and duration events do
        // nothing here.
        onSectionChanged();
    }
}
