/*
 * Picks the music card state for a bean, checking in order for an opened card, a valid bean and a
 * bean showing progress, with default last; the chosen class is logged.
 */
package unnamed;

import android.content.Context;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.widgets.musiccard.MusicCardView;

public class MusicCardStateFactory {
    public static MusicCardState create(Context context, MusicBean musicBean, MusicCardView.ViewHolder holder, MusicCardState.StateListener listener) {
        BaseMusicCardState state;
        if (musicBean.isCardOpened()) {
            state = new OpenedMusicCardState(context, musicBean, holder, listener);
        } else if (musicBean.isValid() && !musicBean.isCardOpened()) {
            state = new ValidMusicCardState(context, musicBean, holder, listener);
        } else if (musicBean.showProgress()) {
            state = new ProgressMusicCardState(context, musicBean, holder, listener);
        } else {
            state = new DefaultMusicCardState(context, musicBean, holder, listener);
        }

        PartyLog.debug("MusicCardStateFactory->", "simpleName:" + musicBean.getMusic_number() +
                " state:" + state.getClass().getSimpleName() + " taskState:" + musicBean.getTaskState());
        return state;
    }
}
