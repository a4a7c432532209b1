/*
 * Default factory used when the builder supplies none: it wraps a fresh native timeline in a
 * DefaultTimeLineEditor and passes each video entry of the MV info to addVideoMetadata.
 */
package unnamed;

import android.content.Context;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.media.mtmvcore.MTMVTimeLine;

public class DefaultTimeLineFactory extends TimelineFactory {

  @Override
  public BaseTimeLineEditor createTimeline(Context context, MVEditor editor) {
    DefaultTimeLineEditor baseEditor = new DefaultTimeLineEditor(editor);
    BaseMVInfo baseMVInfo = editor.getMVInfo();
    MTMVTimeLine timeLine = new MTMVTimeLine();
    baseEditor.setTimeLine(timeLine);

    // Read once, so every video is added with the same prepared state.
    boolean isPrepared = editor.isPrepared();

    // Any other MV info type yields an editor with an empty timeline instead of failing.
    if (!(baseMVInfo instanceof MVInfo)) {
      EditorLog.logDebug("DefaultTimeLineFactory", "baseMVInfo instanceof MVInfo false return.");
      return baseEditor;
    }

    MVInfo mvInfo = (MVInfo) baseMVInfo;
    MVSaveInfo saveInfo = editor.getSaveInfo();
    for (AbsMVMetadata metadata : mvInfo.getMetadataList()) {
      // Metadata entries that are not videos are skipped.
      if (metadata instanceof VideoMetadata) {
        VideoMetadata videoMetadata = (VideoMetadata) metadata;
        addVideoMetadata(context, editor, saveInfo, baseEditor, videoMetadata, isPrepared);
      }
    }
    return baseEditor;
  }
}
