/*
 * Binds a list of video entries to RecyclerView cells. Each cell is a square one third of the
 * screen wide and shows a cover loaded from the video's local file path and its duration text.
 * setData swaps the list and refreshes every cell. onBindViewHolder stores the cell's position as
 * the item view's tag, and the click handler set up in ViewHolder reads that tag back and passes
 * it to whatever listener is registered at click time.
 */
package unnamed;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.partynow.framework.component.video.VideoEntity;

import java.util.List;

public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.ViewHolder> {
    private List<VideoEntity> videos;
    private LayoutInflater inflater;

    private int thumbnailSize;
    private DisplayImageOptions imageOptions;
    private OnItemClickListener listener;

    public VideoAlbumAdapter() {
        // A third of the screen width, truncated: a 1080-pixel-wide screen gives 360-pixel cells.
        thumbnailSize = DisplayUtils.getScreenWidth() / 3;
        ThumbnailSize size = new ThumbnailSize(350, 350, 80);
        inflater = LayoutInflater.from(MainApplication.getAppContext());
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.framework_tranparent_drawable)
                .extraForDownloader(size)
                .build();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * only after another notify call.
     */
    public void setData(List<VideoEntity> videoList) {
        this.videos = videoList;
        notifyDataSetChanged();
    }

    public VideoEntity getItem(int position) {
        // Returns null for a null list or any position outside 0..size-1, which onBindViewHolder
        // treats as nothing to show.
        return videos != null && position >= 0 && position < videos.size() ? videos.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.videotool_videoalbum_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VideoEntity entity = getItem(position);
        // Set on every bind, even for a null entry, because the click handler reads the position
        // from this tag.
        holder.itemView.setTag(position);
        if (entity != null) {
            holder.time.setText(entity.getDurationText());
            // Wraps the absolute path as a file URI for the image loader, using the shared options
            // built in the constructor.
            ImageLoaderHolder.displayImage(ImageDownloader.Scheme.FILE.wrap(entity.getPath()), holder.cover, imageOptions, null);
        }
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.videotool_videoalbum_cover);
            this.time = (TextView) itemView.findViewById(R.id.videotool_videoalbum_time);
            // The listener is looked up when the click happens, so a listener set after cells are
            // created still receives clicks.
            itemView.setOnClickListener((view)-> {
                    if (listener != null) {
                        int position = (int) view.getTag();
                        listener.onItemClick(view, position);
                    }
            });
            // Overrides the inflated layout size; the params exist because the view was inflated
            // against the parent.
            itemView.getLayoutParams().width = thumbnailSize;
            itemView.getLayoutParams().height = thumbnailSize;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
