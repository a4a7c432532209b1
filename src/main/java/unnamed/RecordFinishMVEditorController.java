/*
 * Wraps the MV editor used for record-finish preview and export. setBgm only records music,
 * volumes and the transition. createMVEditor builds the editor from those values and registers a
 * PlayerStatusMonitor as its play, save and view listener. launchMVEditor then applies watermark,
 * filters, background music and MV info before calling prepare. Later edits (transition, text
 * sticker, music, volume) act on the built editor and prepare again. Call order matters: setBgm
 * before createMVEditor so its volumes and transition are used, and createMVEditor before
 * launchMVEditor, which does nothing while no editor exists. Music balances are always scaled by
 * 0.55.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renvozo.core.mvtexttemplate.TextInfo;
import com.renvozo.library.editor.partynow.texteffect.TextStickerInfo;
import com.renvozo.library.editor.transitioneffect.TransitionEffectInfo;
import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.library.media.player.MVPlayer;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.network.api.StickerAddrBean;
import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.TransitionEffectEntity;

import java.util.List;
import java.util.Locale;

/**
 * 管理 MV 编辑器(预览/保存)
 */
public class RecordFinishMVEditorController extends MvFilterEditor {

    /**
     * Zero until calculateWaterMarkSize runs; launchMVEditor uses zero to decide whether to
     * compute the size.
     */
    private float watermarkWidth;
    private float watermarkHeight;
    /**
     * Defaults to 0.275, which is the 0.5 default balance after the same 0.55 scaling that setBgm
     * applies.
     */
    private float musicVolume = 0.5f * 0.55f;
    private float originalVolume = 0.5f;
    private boolean withWatermark;
    /**
     * Read only by launchMVEditor; the transition field below is read only by createMVEditor.
     */
    private MusicBean bgMusic; // 只用于记录
    private TransitionEffectEntity transitionEffect; // 只用于记录
    /**
     * Stored by createMVEditor and reused by launchMVEditor for both the filter list and the MV
     * info.
     */
    private List<EditableVideoMeta> videoMetas;
    private PlayerStrategyInfo playerStrategy;
    private PreviewTransitionMVBuilder transitionManager;
    private SimpleStickerEditor textStickerManager;

    /**
     * The strategy and both components are created once here and reused by every editor that
     * createMVEditor builds.
     */
    public RecordFinishMVEditorController() {
        PartyLog.debug("RecordFinishMVEditorController", "RecordFinishMVEditorController: start");
        playerStrategy = createPlayerStrategy(true, false, false); // 这里设置 播放器策略
        transitionManager = new PreviewTransitionMVBuilder();
        textStickerManager = new SimpleStickerEditor();
    }

    @Override
    public boolean isReady() {
        PartyLog.warn("RecordFinishMVEditorController", "onResume->");
        if (mvPlayer != null) {
            mvPlayer.release();
        }
        MVPlayer player = getMVPlayer();
        if (player != null && !player.isSaveMode()) {
            PartyLog.warn("RecordFinishMVEditorController", "onResume->start play");
            player.start();
        }
        return false;
    }

    /**
     * Pausing is skipped in save mode, so an export already running is left alone.
     */
    @Override
    public void onStateChanged(Object source, boolean keepMVLifeCycle) {
        PartyLog.warn("RecordFinishMVEditorController", "pauseBeforeSuper->keepMVLifeCycle:" + keepMVLifeCycle);
        MVPlayer player = getMVPlayer();
        if (player != null && !player.isSaveMode()) {
            player.pause();
        }
        if (mvPlayer != null) {
            if (keepMVLifeCycle) {
                mvPlayer.start();
            }
            mvPlayer.setSource(source);
        }
    }

    /**
     * Only drops the reference; afterwards getMVPlayer returns null and every method that checks
     * mvPlayer does nothing.
     */
    @Override
    public void release() {
        PartyLog.warn("RecordFinishMVEditorController", "destroy->");
        if (mvPlayer != null) {
            mvPlayer = null;
        }
    }

    public MVEditor getMVEditor() {
        return mvPlayer;
    }

    /**
     * Null before createMVEditor and after release.
     */
    public MVPlayer getMVPlayer() {
        return mvPlayer != null ? mvPlayer.getPlayer() : null;
    }

    /**
     * 创建视频的编辑器 MVEditor
     */
    public void createMVEditor(FragmentActivity context, ViewGroup containerLayout, List<EditableVideoMeta> videoMetas, int videoWidth, int videoHeight, long bitrate, boolean isWithWaterMark, PlayerStatusMonitor playerStatusMonitor) {
        PartyLog.debug("RecordFinishMVEditorController", String.format(Locale.getDefault(), "createMVEditor->videoPaths%s videoWidth:%s videoHeight:%s bitrate:%d isWithWaterMark:%b", videoMetas, videoWidth, videoHeight, bitrate, isWithWaterMark));

        this.videoMetas = videoMetas;
        this.withWatermark = isWithWaterMark;

        // These inherited fields feed calculateWaterMarkSize.
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;

        PlayViewInfo playViewInfo = new PlayViewInfo();
        // The play view is disabled when ImmersiveUtils.hasNotch() returns true.
        playViewInfo.setEnabled(!ImmersiveUtils.hasNotch());
        playViewInfo.setContainer(containerLayout);
        playViewInfo.setRight(context.getResources().getColor(R.color.framework_color_08090f));
        MVSaveInfo saveInfo = createSaveInfo(videoWidth, videoHeight, bitrate);
        // Volumes come from the fields at build time, so setBgm must run first. Auto play is off,
        // so playback starts only when PlayerStatusMonitor has autoStart set and receives the
        // prepare callback. The same monitor instance serves as the play, save and view listener.
        mvPlayer = new MVEditor.Builder(context.getBaseContext(), context)
                .setPlayView(playViewInfo)
                .setSaveInfo(saveInfo)
                .setPlayerStrategy(playerStrategy)
                .setVolume(originalVolume)
                .setBgMusicVolume(musicVolume)
                .setMvListener(transitionManager)
                .setBgMusicEnabled(true)
                .addEditorComponent(textStickerManager)
                .setEventHandler(new ShaderFactoryProvider())
                .addEditorComponent(filterRenderer)
                .addOnPlayerPlayListener(playerStatusMonitor)
                .addOnSaveListener(playerStatusMonitor)
                .addOnPlayerViewChangedListener(playerStatusMonitor)
                .setAutoPlay(false)
                .create();

        // The transition recorded by setBgm is applied only when its material is ready; its
        // sub-effect count is passed as the duration.
        if (transitionEffect != null && transitionEffect.isMaterialReady()) {
            TransitionEffectInfo effectInfo = new TransitionEffectInfo();
            effectInfo.setName(transitionEffect.getMaterialPath());
            effectInfo.setType(transitionEffect.getType());
            effectInfo.setDuration(transitionEffect.getSubEffectCount());
            transitionManager.setTransitionEffect(effectInfo);
        }
    }

    /**
     * 与当前编辑器无关.设置 背景音乐信息
     */
    public void setBgm(MusicBean music, float musicBalance, float orignalBalance, TransitionEffectEntity transition) {
        // Stores values only and does not touch an editor that is already built. For example,
        // musicBalance 1.0 becomes 0.55, while the original balance is kept unscaled.
        this.bgMusic = music;
        this.musicVolume = 0.55f * musicBalance;
        this.originalVolume = orignalBalance;

        this.transitionEffect = transition;
    }

    /**
     * 设置相应的信息并启动 MV编辑器的初始化
     */
    public void launchMVEditor() {
        PartyLog.info("RecordFinishMVEditorController", "launchMVEditor->");

        // Without an editor, launching does nothing at all.
        if (mvPlayer != null) {
            if (withWatermark) {
                // The size is computed once and kept for later launches.
                if (this.watermarkWidth == 0) {
                    calculateWaterMarkSize();
                }
                WaterMarkInfo waterMarkInfo = buildWaterMarkInfo();
                mvPlayer.setWaterMark(waterMarkInfo);
            }

            // 配置视频的滤镜
            applyFilterInfos(buildFilterInfos(videoMetas));

            if (bgMusic != null) {
                String musicPath = bgMusic.getMusicPath();
                // duration_type 1 selects 10000 ms and any other value selects 30000 ms. That
                // value is set as the position with end time 0 and looping off; for example,
                // duration_type 2 gives position 30000.
                boolean isShort = bgMusic.getDuration_type() == 1;

                long endTime = 0;
                long duration = isShort ? 10 * 1000 : 30 * 1000;
                BgMusicInfo info = new BgMusicInfo();
                info.setPath(musicPath);
                info.setEndTime(endTime);
                info.setPosition(duration);
                info.setLoop(false);

                mvPlayer.setBgMusic(info);
            }

            MVInfo mvInfo = createMVInfo(videoMetas);
            // prepare comes last so that the watermark, filters and music set above are all in
            // place.
            mvPlayer.setMVInfo(mvInfo).prepare();
        }
    }

    public boolean saveVideo(String savePath) {
        PartyLog.info("RecordFinishMVEditorController", "execVideoSave->path:" + savePath);

        // An empty or null path fails before the editor is touched.
        if (TextUtils.isEmpty(savePath)) {
            return false;
        } else {
            if (mvPlayer == null || mvPlayer.getPlayer() == null) {
                PartyLog.info("RecordFinishMVEditorController", "execVideoSave->mMVEditor or MVPlayer is null!");
                return false;
            }

            MVPlayer player = getMVPlayer();
            // A second save is refused while one is running. A true result means the save started,
            // and its outcome arrives through PlayerStatusMonitor's save callbacks.
            if (player.isSaveMode()) {
                PartyLog.info("RecordFinishMVEditorController", "execVideoSave->MVPlayer is isSaveMode now!");
                return false;
            } else {
                player.save(savePath);
                return true;
            }
        }
    }

    /**
     * 视频音乐设置混音参数
     */
    public void setVoiceBalance(float musicBalance, float originalBalance) {
        // Uses the same 0.55 scaling as setBgm (0.8 becomes 0.44) but applies it to the live
        // timeline editor. It does not update the fields, so a later createMVEditor uses the
        // values from setBgm.
        PartyLog.debug("RecordFinishMVEditorController", "setVoiceBalance->musicBalance:" + musicBalance + " orignalBalance:" + originalBalance);

        if (mvPlayer != null) {
            BaseTimeLineEditor editor = mvPlayer.getEditor();

            if (editor != null) {
                editor.setBgMusicVolume(musicBalance * 0.55f);
                editor.setVolume(originalBalance);
            }
        }
    }

    /**
     * 应用更换 BgMusicInfo
     */
    public void applyBgMusic(BgMusicInfo info, float musicBalance, float originalBalance) {
        // Volumes are applied first, then the music, and refreshTransition prepares the editor
        // again.
        if (mvPlayer != null) {
            setVoiceBalance(musicBalance, originalBalance);
            mvPlayer.setBgMusic(info);
            refreshTransition();
        }
    }

    public void applyTransition(TransitionEffectEntity transition) {
        // A null or unready transition leaves the current effect unchanged, but the editor is
        // still prepared again.
        if (transition != null && transition.isMaterialReady()) {
            TransitionEffectInfo effectInfo = new TransitionEffectInfo();
            effectInfo.setName(transition.getMaterialPath());
            effectInfo.setType(transition.getType());
            effectInfo.setDuration(transition.getSubEffectCount());
            transitionManager.setTransitionEffect(effectInfo);
        }
        if (mvPlayer != null) {
            mvPlayer.prepare();
        }
    }

    /**
     * 应用特效添加. 这里需要先清除所有的贴纸添加然后再进行贴纸的添加
     */
    public boolean addTextSticker(StickerBean sticker) {
        boolean result = false;
        // Every existing sticker is cleared first, so at most one text sticker is active at a
        // time.
        if (sticker != null && sticker.isValid()) {
            textStickerManager.clearAllStickers();

            TextStickerInfo textStickerInfo = new TextStickerInfo();
            textStickerInfo.setStartTime(0L);
            // A sticker number equal to "1006" spans the full raw duration; any other sticker ends
            // at 2600 ms.
            long endTime = "1006".equals(sticker.getNumber()) ? textStickerManager.getTotalRawDuration() : 2600L;
            textStickerInfo.setEndTime(endTime);
            textStickerInfo.setText(sticker.getPlistPath());

            result = textStickerManager.addOrUpdateSticker(textStickerInfo);
        }

        // Prepare runs even for an invalid sticker, in which case the result stays false.
        if (mvPlayer != null) {
            mvPlayer.prepare();
        }
        return result;
    }

    public void updateTextInfo() {
        // Nothing is applied while no timeline exists.
        if (getTimeLine() == null) {
            return;
        }
        StickerAddrBean stickerAddrBean = StickerManager.getInstance().getStickerAddr();
        boolean isChinese = LocaleUtils.isChinese();
        TextInfo info = new TextInfo();
        // When no address is available, an empty TextInfo is still applied. A Chinese locale shows
        // local names, otherwise English names are shown, and the English variants are always set.
        if (stickerAddrBean != null) {
            String country = stickerAddrBean.getCountry();
            String countryEn = stickerAddrBean.getCountry_en();

            String province = stickerAddrBean.getProvince();
            String provinceEn = stickerAddrBean.getProvince_en();

            String city = stickerAddrBean.getCity();
            String cityEn = stickerAddrBean.getCity_en();

            info.setcountryString(isChinese ? country : countryEn);
            info.setcountry_enString(countryEn);

            info.setprovinceString(isChinese ? province : provinceEn);
            info.setprovince_enString(provinceEn);

            info.setCityString(isChinese ? city : cityEn);
            info.setCity_enString(cityEn);
        }
        textStickerManager.applyTextInfo(info);
    }

    /**
     * 重新设置转场信息动画
     */
    public void refreshTransition() {
        if (mvPlayer != null) {

            TransitionEffectInfo info = transitionManager.getTransitionEffect();

            // The current effect is dropped when the manager has no ready entity of its type, then
            // the editor is prepared again.
            if (info != null && !hasTransitionOfType(info.getType())) {
                transitionManager.setTransitionEffect(null);
            }

            mvPlayer.prepare();
        }
    }

    /**
     * 判断特定类型的转场是否存在
     *
     * @param type 转场类型
     * @return true:存在, false:不存在
     */
    private boolean hasTransitionOfType(int type) {
        // Returns true at the first ready entity of the type; entities of that type that are not
        // ready are skipped.
        List<TransitionEffectEntity> transitions = TransitionEffectManager.getInstance().getTransitionEffects();
        if (transitions == null || transitions.isEmpty()) {
            return false;
        }

        for (int i = 0; i < transitions.size(); i++) {
            TransitionEffectEntity entity = transitions.get(i);

            if (entity != null && entity.getType() == type) {
                if (entity.isMaterialReady()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void calculateWaterMarkSize() {
        // Uses 20% of the shorter side: 1080x1920 gives 1080 * 0.2 = 216 for both the width and
        // the height.
        int watermarkSize = Math.min(videoHeight, videoWidth);
        this.watermarkWidth = this.watermarkHeight = watermarkSize * 0.2f;

        PartyLog.debug("RecordFinishMVEditorController", "calculateWaterMarkSize->mWatermarkOutputW:" + watermarkWidth + " mWatermarkOutputH:" + watermarkHeight);
    }

    private WaterMarkInfo buildWaterMarkInfo() {
        WaterMarkInfo waterMarkInfo = new WaterMarkInfo();
        waterMarkInfo.setText("assets/watermark/watermark.plist");
        waterMarkInfo.setImagePath("assets/watermark/watermark.png");
        // The square size is truncated to int and used as both offsets.
        waterMarkInfo.setOffsetX((int) watermarkWidth);
        waterMarkInfo.setOffsetY((int) watermarkHeight);
        PartyLog.debug("RecordFinishMVEditorController", "getWaterMarkInfo->" + waterMarkInfo.getText() + "  width:" + waterMarkInfo.getOffsetX());
        return waterMarkInfo;
    }

    /**
     * 设置硬编开关
     *
     * @param useHardwareSave 是否硬编
     */
    public void setHardwareSave(boolean useHardwareSave) {
        PartyLog.debug("RecordFinishMVEditorController", "setIsHardWardSave->");
        MVEditor e = getMVEditor();
        if (e != null) {
            MVSaveInfo saveInfo = e.getSaveInfo();
            if (saveInfo != null) {
                // The flag is stored in the save info's auto-rotate field, which isHardwareSave
                // reads back.
                saveInfo.setAutoRotate(useHardwareSave);
            }
        }
    }

    /**
     * 判断是否是硬编
     */
    public boolean isHardwareSave() {
        MVEditor e = getMVEditor();
        if (e != null) {
            MVSaveInfo saveInfo = e.getSaveInfo();
            if (saveInfo != null) {
                return saveInfo.isAutoRotate();
            }
        }

        // Reports true when there is no editor or no save info.
        return true;
    }

}
