/*
 * Tells DiffUtil how an old and a new MusicBean list differ for MusicCardAdapter.setMusicList. For
 * items that are the same but have changed, it builds a Bundle holding only the changed fields.
 */
package unnamed;

import android.os.Bundle;

import com.renvozo.partynow.framework.model.bean.MusicBean;

import java.util.List;
import java.util.Objects;

/**
 * Diffs music lists by id. Content is judged the same when number, category and cover URL are
 * all equal.
 */
public class MusicCardDiffCallback extends BaseDiffCallback<MusicBean> {
    public MusicCardDiffCallback(List<MusicBean> oldDatas, List<MusicBean> newDatas) {
        super(oldDatas, newDatas);
    }

    @Override
    public boolean isSameItem(MusicBean oldItem, MusicBean newItem) {
        // Items are the same only when both are non-null and their ids are equal.
        return oldItem != null && newItem != null && Objects.equals(newItem.getId(), oldItem.getId());
    }

    @Override
    public boolean isSameContent(MusicBean oldItem, MusicBean newItem) {
        // Content counts as the same only when every one of these fields matches.
        return oldItem != null && newItem != null && Objects.equals(newItem.getMusic_number(), oldItem.getMusic_number()) &&
                Objects.equals(newItem.getCategory(), oldItem.getCategory()) &&
                Objects.equals(newItem.getCover_url(), oldItem.getCover_url());
    }

    @Override
    public Bundle buildPayload(MusicBean oldItem, MusicBean newItem) {
        Bundle bundle = null;
        if (oldItem != null && newItem != null) {
            bundle = new Bundle();
            String newMusicNumber = newItem.getMusic_number();
            if (newMusicNumber != null && !newMusicNumber.equals(oldItem.getMusic_number())) {
                bundle.putString("key_music_number", newMusicNumber);
            }
            String newCategory = newItem.getCategory();
            if (newCategory != null && !newCategory.equals(oldItem.getCategory())) {
                bundle.putString("key_music_category", newCategory);
            }
            String newCoverUrl = newItem.getCover_url();
            if (newCoverUrl != null && !newCoverUrl.equals(oldItem.getCover_url())) {
                bundle.putString("key_music_cover_url", newCoverUrl);
            }
        }
        return bundle;
    }
}
