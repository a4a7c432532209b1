/*
 * Binds a list of share platforms to item views that show each platform's icon and name. A click
 * on an item is forwarded, with that platform, to the listener given at construction. The same
 * layout is returned for every item type.
 */
package unnamed;

import android.content.Context;

import com.renvozo.partynow.community.model.VideoSharePlatform;

import java.util.List;

public class ShareChannelAdapter extends BaseItemAdapter<VideoSharePlatform> {
    private OnChannelClickListener listener;

    public ShareChannelAdapter(Context context, List<VideoSharePlatform> dataList, OnChannelClickListener listener) {
        super(context, dataList);
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId(int itemType) {
        return R.layout.community_share_channel_item_layout;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, VideoSharePlatform item) {
        holder.setImage(R.id.community_share_chennel_ico_iv, item.getIco());
        holder.setText(R.id.community_share_chennel_name_tv, item.getName());
        // The lambda captures this position's item, so a recycled holder gets a new listener
        // reporting the new item. A null listener makes clicks do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChannelClick(item);
            }
        });
    }

    interface OnChannelClickListener {
        void onChannelClick(VideoSharePlatform platform);
    }
}
