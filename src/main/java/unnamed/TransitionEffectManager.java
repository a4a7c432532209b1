/*
 * Lazily created singleton that holds a fixed list of transition effects: a "none" entry plus four
 * typed effects, each with its resource file list under the material directory. loadResources
 * checks every entity's material. If any is missing, it copies transition.zip from assets into the
 * resource directory, unzips it, deletes the temporary archive and posts
 * TransitionEffectSetupFinishEvent on EventBus. The preparing flag stays true until the materials
 * are found or extracted. The controller reads the same list to check whether a transition type
 * still has ready material.
 */
package unnamed;

import com.renvozo.partynow.videotool.model.TransitionEffectEntity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * 转场特效资源管理器
 */
public class TransitionEffectManager {

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static TransitionEffectManager instance;

    /**
     * Read once at construction; every material path below is built from it.
     */
    private String resourceDir;

    /**
     * Fixed order of none, 8002, 8001, 8003, 8004; getTransitionEffects returns this live list
     * itself.
     */
    private List<TransitionEffectEntity> transitionEffects;

    /**
     * Starts true and becomes false only after the materials are verified or extracted, so it
     * stays true after a failed copy.
     */
    private boolean preparing = true;

    /**
     * Set while copyAndUnzip runs so that overlapping calls back off.
     */
    public boolean copying;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TransitionEffectManager getInstance() {
        if (instance == null) {
            instance = new TransitionEffectManager();
        }

        return instance;
    }

    private TransitionEffectManager() {

        // The constructor only builds entries; no material is checked until loadResources runs.
        resourceDir = PathUtils.getTransitionMaterialDir();

        transitionEffects = new LinkedList<>();

        // The none entry has a null path, type 0 and -1 as its last argument.
        TransitionEffectEntity NoneEffect = new TransitionEffectEntity(
                null,
                0,
                R.string.videotool_recordfinish_transition_name_no,
                R.drawable.videotool_recordfinish_transition_no_thumbnail,
                R.drawable.videotool_recordfinish_transition_no_background,
                -1
        );
        transitionEffects.add(NoneEffect);

        // Seamless
        TransitionEffectEntity seamlessTransition = new TransitionEffectEntity(
                resourceDir + "/8002/Seamless",
                8002,
                R.string.videotool_recordfinish_transition_name_seamless,
                R.drawable.videotool_recordfinish_transition_seamless_thumbnail,
                R.drawable.videotool_recordfinish_transition_seamless_background,
                4
        );
        // Four plist folders, matching the 4 passed as the last constructor argument.
        List<String> seamlessFileList = new LinkedList<>();
        seamlessFileList.add(resourceDir + "/8002/Seamless1/mv.plist");
        seamlessFileList.add(resourceDir + "/8002/Seamless2/mv.plist");
        seamlessFileList.add(resourceDir + "/8002/Seamless3/mv.plist");
        seamlessFileList.add(resourceDir + "/8002/Seamless4/mv.plist");

        seamlessTransition.setResource(seamlessFileList);
        transitionEffects.add(seamlessTransition);

        // Break down
        TransitionEffectEntity breakdownTransition = new TransitionEffectEntity(
                resourceDir + "/8001/Glitch",
                8001,
                R.string.videotool_recordfinish_transition_name_breakdown,
                R.drawable.videotool_recordfinish_transition_breakdown_thumbnail,
                R.drawable.videotool_recordfinish_transition_breakdown_background,
                4
        );
        List<String> breakdownFileList = new LinkedList<>();
        breakdownFileList.add(resourceDir + "/8001/Glitch1/mv.plist");
        breakdownFileList.add(resourceDir + "/8001/Glitch1/P1.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch1/P2.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch1/P3.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch1/P4.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch1/P5.mp4");

        breakdownFileList.add(resourceDir + "/8001/Glitch2/mv.plist");
        breakdownFileList.add(resourceDir + "/8001/Glitch2/P1.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch2/P2.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch2/P3.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch2/P4.mp4");

        breakdownFileList.add(resourceDir + "/8001/Glitch3/mv.plist");
        breakdownFileList.add(resourceDir + "/8001/Glitch3/P1.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch3/P2.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch3/P3.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch3/P4.mp4");

        breakdownFileList.add(resourceDir + "/8001/Glitch4/mv.plist");
        breakdownFileList.add(resourceDir + "/8001/Glitch4/P1/Glitch 1.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch4/P3/Glitch 3.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch4/P4/Glitch 4.mp4");
        breakdownFileList.add(resourceDir + "/8001/Glitch4/P5/Glitch 5.mp4");
        breakdownTransition.setResource(breakdownFileList);
        transitionEffects.add(breakdownTransition);

        // Light
        TransitionEffectEntity lightTransition = new TransitionEffectEntity(
                resourceDir + "/8003/Light",
                8003,
                R.string.videotool_recordfinish_transition_name_light,
                R.drawable.videotool_recordfinish_transition_light_thumbnail,
                R.drawable.videotool_recordfinish_transition_light_background,
                5
        );
        // Five Light folders, each with a plist and two clips, matching the 5 passed above.
        List<String> lightFileList = new LinkedList<>();
        lightFileList.add(resourceDir + "/8003/Light1/mv.plist");
        lightFileList.add(resourceDir + "/8003/Light1/p1.mp4");
        lightFileList.add(resourceDir + "/8003/Light1/p2.mp4");

        lightFileList.add(resourceDir + "/8003/Light2/mv.plist");
        lightFileList.add(resourceDir + "/8003/Light2/p1.mp4");
        lightFileList.add(resourceDir + "/8003/Light2/p2.mp4");

        lightFileList.add(resourceDir + "/8003/Light3/mv.plist");
        lightFileList.add(resourceDir + "/8003/Light3/p1.mp4");
        lightFileList.add(resourceDir + "/8003/Light3/p2.mp4");

        lightFileList.add(resourceDir + "/8003/Light4/mv.plist");
        lightFileList.add(resourceDir + "/8003/Light4/p1.mp4");
        lightFileList.add(resourceDir + "/8003/Light4/p2.mp4");

        lightFileList.add(resourceDir + "/8003/Light5/mv.plist");
        lightFileList.add(resourceDir + "/8003/Light5/p1.mp4");
        lightFileList.add(resourceDir + "/8003/Light5/p2.mp4");
        lightTransition.setResource(lightFileList);
        transitionEffects.add(lightTransition);

        // Smooth
        TransitionEffectEntity smoothTransition = new TransitionEffectEntity(
                resourceDir + "/8004/AlphaInOut",
                8004,
                R.string.videotool_recordfinish_transition_name_smooth,
                R.drawable.videotool_recordfinish_transition_smooth_thumbnail,
                R.drawable.videotool_recordfinish_transition_smooth_background,
                1
        );
        // A single plist, matching the 1 passed above.
        List<String> smoothFileList = new LinkedList<>();
        smoothFileList.add(resourceDir + "/8004/AlphaInOut1/mv.plist");
        smoothTransition.setResource(smoothFileList);
        transitionEffects.add(smoothTransition);

    }

    /**
     * Runs on the caller's thread, including any copy and unzip.
     */
    public static void init() {
        TransitionEffectManager.getInstance().loadResources();
    }

    /**
     * 加载转场资源文件
     */
    public void loadResources() {
        // 先行校验 有必要性检测之后再进行拷贝和解压
        boolean isAllMaterialReady = isAllMaterialReady();

        // 已经全部准备,无需解压
        if (isAllMaterialReady) {
            // The ready path posts no event; the setup event is posted only after a successful
            // extraction.
            PartyLog.debug("TransitionEffectManager", "转场资源已就绪.不需要解压");
            preparing = false;
        } else {
            boolean copyAndUnZip = copyAndUnzip();
            if (copyAndUnZip) {
                preparing = false;
                EventBus.getDefault().post(new TransitionEffectSetupFinishEvent());
            } else {
                // On failure no event is posted and preparing stays true, so calling loadResources
                // again retries.
                PartyLog.debug("TransitionEffectManager", "初始化失败:拷贝解压失败.");
            }
        }
    }

    /**
     * 拷贝并解压文件
     */
    public boolean copyAndUnzip() {
        // A call made while a copy is running returns false, and loadResources logs that as a
        // failure.
        if (copying) {
            return false;
        }

        copying = true;
        // 执行Copy及解压操作
        boolean unzip = false;
        // The temporary archive is placed inside the resource directory itself.
        String tempPath = resourceDir + File.separator + "transition.zip";
        boolean copyResult = FileUtils3.copyAsset(BaseApplication.getInstance2(), "transition.zip", tempPath);

        if (!copyResult) {
            PartyLog.debug("TransitionEffectManager", "拷贝失败.");
        } else {
            PartyLog.debug("TransitionEffectManager", "拷贝成功,开始解压...");
            // Unzipping happens only after a successful copy, and the result reflects the unzip
            // alone.
            unzip = ZipExtractor.unzip(tempPath, resourceDir);
            PartyLog.debug("TransitionEffectManager", "解压" + (unzip ? "成功" : "失败"));

            if (unzip) {
                // 清除解压过程中的临时文件
                boolean delete = FileUtils3.deleteFile(tempPath);
                PartyLog.debug("TransitionEffectManager", "清除临时文件" + (delete ? "成功" : "失败"));
            }
        }
        // Reset on both the success and failure paths, so a later call can retry.
        copying = false;

        return unzip;
    }

    public synchronized boolean isCopying() {
        return copying;
    }

    private boolean isAllMaterialReady() {
        // Any single unready entity fails the whole check.
        if (transitionEffects == null || transitionEffects.isEmpty()) {
            return false;
        }

        for (TransitionEffectEntity entity : transitionEffects) {
            if (!entity.isMaterialReady()) {
                return false;
            }
        }

        return true;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public List<TransitionEffectEntity> getTransitionEffects() {
        return transitionEffects;
    }

}
