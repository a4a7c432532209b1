/*
 * Adds text stickers to a timeline as text template effects. It registers them right away when a
 * timeline is set and the editor is editable, and otherwise stores them for later. onApplyEditInfo
 * takes the timeline from the editor and registers every stored sticker. A registered sticker's
 * effect id is kept in its mode field. Visibility changes and removal use that id as the group id,
 * and 0 means the sticker is not registered.
 */
package unnamed;

import com.renvozo.core.mvtexttemplate.MTTextTemplateEffect;
import com.renvozo.core.mvtexttemplate.TextInfo;
import com.renvozo.core.mvtexttemplate.TextTypeEffectInfo;
import com.renvozo.library.editor.partynow.texteffect.TextStickerInfo;
import com.renvozo.media.mtmvcore.MTMVTimeLine;

import java.util.LinkedList;
import java.util.List;

/**
 * 动态文字显示编辑器
 *
 * 如果在addTextSticker()时timeline已经设置，则在编辑编辑器的时候直接添加文字特效
 * 如果在addTextSticker()时timeline为空则缓存操作，在apply editorinfo的时候添加文字特效
 */
public class TextStickerEditor extends AbsEditorComponent<TextStickerEditorDelegate> {
    /**
     * Assigned only in onApplyEditInfo and null before that, which makes addTextSticker defer
     * registration.
     */
    private MTMVTimeLine timeLine;
    /**
     * Every accepted sticker, registered or pending; onApplyEditInfo replays this whole list.
     */
    private List<TextStickerInfo> textStickers = new LinkedList<>();

    public TextStickerEditor() {
        super(new TextStickerEditorDelegate());
    }

    public void applyTextInfo(TextInfo textInfo) {
        // timeLine may still be null here if onApplyEditInfo has not yet set it.
        MTTextTemplateEffect.setTextInfo(timeLine, textInfo);
    }

    public boolean addTextSticker(TextStickerInfo textStickerInfo) {
        boolean isAdded = false;
        EditorLog.logInfo("BaseStickerEditor", "addTextSticker");
        if (textStickerInfo == null) {
            EditorLog.logDebug("BaseStickerEditor", "param TextStickerInfo can't be null when addTextSticker");
        } else if (timeLine == null || !isEditable()) {
            // The sticker is deferred and its mode is left untouched, so visibility and removal
            // calls skip it while it is still 0.
            textStickers.add(textStickerInfo);
            isAdded = true;
        } else {

            if (addTextStickerInternal(textStickerInfo)) {
                textStickers.add(textStickerInfo);
                isAdded = true;
            }
        }
        return isAdded;
    }

    private boolean addTextStickerInternal(TextStickerInfo textStickerInfo) {
        EditorLog.logInfo("BaseStickerEditor", "addTextStickerInternal");
        TimeConverter converter = getTimeConverter();
        long rawStarTime = textStickerInfo.getStartTime();
        // The start is converted through the speed mapping, and the end is turned into a duration
        // using the raw start; that value is stored as the effect's duration.
        long startTime = converter.getSpeedTime(textStickerInfo.getStartTime());
        long endTime = converter.getSpeedDuration(rawStarTime, textStickerInfo.getEndTime());
        TextTypeEffectInfo effectInfo = new TextTypeEffectInfo();
        // The sticker's text is used as the effect's plist file path.
        effectInfo.setPlistFilePath(textStickerInfo.getText());
        effectInfo.setStartTime(startTime);
        effectInfo.setDurationTime(endTime);
        int effectId = MTTextTemplateEffect.addTextEffect(timeLine, effectInfo);
        boolean isRegistered;
        // -1 means registration failed; any other id is kept in mode as the group id.
        if (effectId == -1) {
            EditorLog.logDebug("BaseStickerEditor", "addTextStickerInternal: can't register this sticker,check if plist file exits");
            isRegistered = false;
        } else {
            textStickerInfo.setMode(effectId);
            isRegistered = true;
        }
        return isRegistered;
    }

    public void removeAllTextStickers() {
        EditorLog.logInfo("BaseStickerEditor", "removeAllTextSticker");
        for (TextStickerInfo info : textStickers) {
            int groupId = info.getMode();
            // Group id 0 means the sticker never reached the timeline, so only the list entry is
            // dropped.
            if (groupId != 0) {
                MTTextTemplateEffect.removeTextEffect(timeLine, groupId);
            }
        }
        textStickers.clear();
    }

    public void updateTextStickerVisibility(TextStickerInfo textStickerInfo, boolean visible) {
        EditorLog.logInfo("BaseStickerEditor", "updateTextStickerVisibility");
        if (textStickerInfo == null) {
            EditorLog.logDebug("BaseStickerEditor", "param textStickerInfo can't be null when removeTextSticker");
            return;
        }
        int groupId = textStickerInfo.getMode();
        // The enabled flag changes only for registered stickers, so a pending sticker keeps its
        // previous flag.
        if (groupId != 0) {
            textStickerInfo.setEnabled(visible);
            MTTextTemplateEffect.setTextEffectVisible(timeLine, groupId, visible);
            EditorLog.logInfo("BaseStickerEditor", "set text sticker visible =" + visible + " groupId=" + groupId);
        }
    }

    @Override
    protected void onApplyEditInfo() {
        super.onApplyEditInfo();
        if (!isEditable()) {
            EditorLog.logDebug("BaseStickerEditor", "onApplyEditInfo: is not editable now");
            return;
        }
        if (getEditor().getEditor() == null) {
            EditorLog.logDebug("BaseStickerEditor", "onApplyEditInfo: can't get timeline editor");
            return;
        }
        timeLine = getEditor().getEditor().getTimeLine();
        // Each stored sticker is registered again, and a sticker that was disabled is hidden again
        // once it has a group id.
        for (TextStickerInfo info : textStickers) {
            boolean result = addTextStickerInternal(info);
            if (result && !info.isEnabled()) {
                updateTextStickerVisibility(info, false);
            }
        }
    }
}
