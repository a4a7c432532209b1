/*
 * Takes the cell count and the widths from the data source: the count is computed once at
 * construction and again in refreshData, and each width when its cell is bound. Each cell is a
 * center-cropped ImageView whose frame is loaded with memory and disk caching.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Frame cells of the crop bar's timeline: one cell per getUnitFrameTime ms of the timeline (the
 * last one shorter), each showing the video's frame at its start. The timeline is stretched by
 * 1 / videoSpeed, so a cell at timeline time t shows the frame at t * videoSpeed.
 */
public class CropSectionAdapter extends RecyclerView.Adapter<CropSectionAdapter.FrameHolder> {

    private final String videoPath;
    private final int frameHeight;
    private final TimelineRecyclerView.TimelineDataSource dataSource;
    private final float videoSpeed;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private int count;

    public CropSectionAdapter(String videoPath, int frameHeight, TimelineRecyclerView.TimelineDataSource dataSource,
                              float videoSpeed) {
        this.videoPath = videoPath;
        this.frameHeight = frameHeight;
        this.dataSource = dataSource;
        this.videoSpeed = videoSpeed;
        // The count is cached, so changes to the data source's lengths show only after
        // refreshData.
        count = countCells();
    }

    private int countCells() {
        long unit = dataSource.getUnitFrameTime();
        long length = dataSource.getVideoTimeLen();
        // Ceiling division: a length of 10500 and a unit of 2000 give (10500 + 1999) / 2000 = 6
        // cells. A unit or length of zero or less gives no cells and avoids dividing by zero.
        return unit <= 0 || length <= 0 ? 0 : (int) ((length + unit - 1) / unit);
    }

    public void refreshData() {
        count = countCells();
        notifyDataSetChanged();
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView frame = new ImageView(parent.getContext());
        frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A width of 0 is only a placeholder, because onBindViewHolder sets each cell's width; a
        // height of zero or less falls back to MATCH_PARENT.
        frame.setLayoutParams(new RecyclerView.LayoutParams(0,
                frameHeight > 0 ? frameHeight : ViewGroup.LayoutParams.MATCH_PARENT));
        return new FrameHolder(frame);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        long unit = dataSource.getUnitFrameTime();
        long start = position * unit;
        // Only the last cell is shorter: with a length of 10500 and a unit of 2000, position 5
        // starts at 10000 and lasts 500.
        long cellTime = Math.min(unit, dataSource.getVideoTimeLen() - start);
        long barTime = dataSource.getBarTimeLen();
        // Scales the cell's time by the bar's pixels per ms; a 500 ms cell on a bar 1000 px wide
        // showing 10000 ms gets 50 px.
        holder.itemView.getLayoutParams().width = barTime <= 0 ? 0
                : (int) (cellTime * dataSource.getBarTimeWidth() / barTime);
        // The cast truncates to whole ms: a start of 4000 at speed 0.5 asks for the frame at 2000.
        ImageLoaderHolder.displayVideoFrame(videoPath, (long) (start * videoSpeed), (ImageView) holder.itemView,
                options, null);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        FrameHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
