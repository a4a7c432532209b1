/*
 * Shows a looping guide video on the camera screen. The clip and cover image depend on whether the
 * function tips were already shown and on the locale. onViewCreated builds the cached path and,
 * when storage allows, hands the asset copy to CopyGuideMp4Runnable on a worker thread. The
 * runnable then calls refreshVideo to load the file and, for returning users, passes stored AR
 * categories to updateCategories. If storage is short at view creation, onResume retries the copy
 * once the check passes. The close button, the try button and back all go through exitFragment,
 * which pops the back stack and then either selects a segment on the camera presenter or resets
 * its recorded segments.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.widgets.player.TextureVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class FunctionVideoTipFragment extends BaseFragment {

    /**
     * Shared by every instance and by the copy runnable, which creates this directory when it is
     * absent before copying.
     */
    private static final String cacheDir = PathUtils.getVideoCacheDir();

    /**
     * Target of the asset copy, built in onViewCreated as cacheDir, a slash, then videoFileName.
     */
    private String videoPath;
    /**
     * Set only when the storage check failed at view creation, so onResume knows a copy is still
     * owed; cleared as soon as that retry is scheduled.
     */
    private boolean needsAutoPlay;
    private ImageView coverView;
    private TextureVideoView videoView;
    /**
     * Read by exitFragment to decide whether the try button may jump to the ARID category; filled
     * from the event bus or from the database.
     */
    private List<ArCategory> arCategories;

    /**
     * Fixed in onCreate as true while CameraPrefs reports the tips as not yet shown; it picks the
     * clip and cover, skips the category refresh, and selects segment 3 on try.
     */
    private boolean newUser;
    private CameraPresenterContract.CameraControlView callback;
    /**
     * Kept as a field so the retry in onResume copies the same asset that onViewCreated chose.
     */
    private String videoFileName;//新用户：zqb_cn.mp4，老用户mhj_cn.mp4


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so category events arrive for the whole
        // fragment lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
        newUser = !CameraPrefs.isFunctionTipsShown();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callback stays null under any other host; each later use checks for null.
        if (context instanceof CameraActivity){
            callback = ((CameraActivity) context).getPresenter();
            callback.setFlashOn(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videotool_function_video_tip_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.videotool_entrance_function_guide_close_iv).setOnClickListener(v -> exitFragment(false));
        view.findViewById(R.id.videotool_entrance_function_guide_try_tv).setOnClickListener(v -> exitFragment(true));

        coverView = (ImageView) view.findViewById(R.id.videotool_entrance_function_guide_cover_iv);
        videoView = (TextureVideoView) view.findViewById(R.id.videotool_entrance_function_guide_player_view);
        videoView.setLooping(true);
        // Autoplay is off because the file may not be copied yet; refreshVideo and onResume start
        // playback instead.
        videoView.setAutoPlay(false);
        videoView.setLayoutMode(1);
        videoView.setListener(new PlayerListener(){
            @Override
            public void onError(int what, int extra) {
                super.onError(what, extra);
                showToastRes(R.string.common_system_error);
            }

            @Override
            public void onInfo(int what, int extra) {
                super.onInfo(what, extra);
                // Info code 2 hides the cover image so the video shows through; until then the
                // cover stays visible.
                if (what == 2){
                    coverView.setVisibility(View.GONE);
                }
            }
        });

        boolean isChinese = LocaleUtils.isChinese();
        if (newUser){
            coverView.setImageResource(isChinese ? R.drawable.video_function_guide_cover_zqb_cn
                    : R.drawable.video_function_guide_cover_zqb_en);
            videoFileName = isChinese ? "VideoFunctionGuide_zqb_cn.mp4" : "VideoFunctionGuide_zqb_en.mp4";
        }else {
            coverView.setImageResource(isChinese ? R.drawable.video_function_guide_cover_mhj_cn
                    : R.drawable.video_function_guide_cover_mhj_en);
            videoFileName = isChinese ? "VideoFunctionGuide_mhj_cn.mp4" : "VideoFunctionGuide_mhj_en.mp4";
        }
        // For a returning user in a Chinese locale this ends in /VideoFunctionGuide_mhj_cn.mp4
        // under the video cache directory.
        videoPath = cacheDir + "/" + videoFileName;

        // With too little storage the copy is deferred to onResume; otherwise it runs off the main
        // thread, and recording is paused only in this branch.
        if (!StorageUtil.checkSdCardStorageAtLeast(5, getActivity())){
            needsAutoPlay = true;
        }else {
            // The last argument is true only for returning users, so only they get categories
            // loaded from the database, which the try path in exitFragment needs.
            ThreadUtils.execute(new CopyGuideMp4Runnable(this, videoFileName, videoPath, !newUser));
            if (callback != null){
                callback.onRecordPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A set path means refreshVideo has already run, so resuming only restarts playback;
        // otherwise a deferred copy is retried if storage now passes.
        boolean canStartPlayer = !TextUtils.isEmpty(videoView.getVideoPath());
        if (canStartPlayer){
            videoView.start();
        }else if (needsAutoPlay && StorageUtil.checkSdCardStorageAtLeast(5, getActivity())){
            needsAutoPlay = false;
            ThreadUtils.execute(new CopyGuideMp4Runnable(this, videoFileName, videoPath, newUser ? false : true));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view; a recreated view configures a new player in
        // onViewCreated.
        videoView.release();
    }

    @Override
    public boolean consumesBackPress() {
        // Back acts like the close button, dismissing without the try action, and reports the
        // press as consumed.
        exitFragment(false);
        return true;
    }

    @Override
    protected boolean shouldAttachToActivity() {
        return true;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArCategoryEvent(ArCategoryGroup categoryGroup) {
        // Null or unloaded groups are ignored; a loaded group always replaces the list.
        if (null != categoryGroup && categoryGroup.isLoaded()) {
            updateCategories(categoryGroup.getCategories(), true);
        }
    }

    /**
     * Event-bus data wins over database data: a database result is kept only when the list is null
     * or empty, so a late database read cannot overwrite event data.
     */
    private void updateCategories(final List<ArCategory> arCategories, boolean fromEventBus) {
        if (fromEventBus) {
            this.arCategories = arCategories;
        } else {
            if (this.arCategories == null || this.arCategories.isEmpty()) {
                this.arCategories = arCategories;
            }
        }
    }

    public void refreshVideo(){
        // Called by the copy runnable from a worker thread, so view work is posted to the UI
        // thread; when not resumed the start is left to onResume, which then sees the path set.
        runOnUiThread(() -> {
            if (videoView != null){
                videoView.setVideoPath(videoPath);//先统一文件地址
                if (resumed){
                    videoView.start();
                }
            }
        });
    }

    private void exitFragment(boolean isFromTry) {
        FragmentActivity activity = getActivity();
        // A missing or non-camera activity counts as idle.
        boolean cameraIdle = activity != null && activity instanceof CameraActivity ? ((CameraActivity) activity).isCameraIdle() : true;

        FragmentManager manager = getFragmentManager();
        // Popping after state is saved would throw, so the whole exit, callback work included, is
        // skipped in that case.
        if (manager.isStateSaved()) {
            PartyLog.warn("FunctionVideoTipFragment", "exitFragment called but curState is saved!(fragmnet may be stoped!) " +
                    "so do nothing avoid crash when checkStateLoss()");
        } else {
            manager.popBackStack();
            // Category id to look for, chosen by whether the API host is valid; it is also parsed
            // as the segment index below.
            String ARID = AppConfigure.isApiHostValid() ? "14" : "102";
            // Returning users keep the try path only if that id is among the known categories; new
            // users skip this check.
            if (isFromTry && !newUser) {
                boolean findCategoryFromOnlie = false;
                if (arCategories != null && arCategories instanceof ArrayList) {
                    // Iterates a shallow clone rather than the live list; a null list or one that
                    // is not an ArrayList counts as not found.
                    ArrayList<ArCategory> tempList = (ArrayList<ArCategory>) ((ArrayList<ArCategory>) arCategories).clone();

                    for (ArCategory arCategory : tempList) {
                        if (TextUtils.equals(ARID, arCategory.getId())) {
                            findCategoryFromOnlie = true;
                            break;
                        }
                    }
                }
                PartyLog.debug("FunctionVideoTipFragment", "exitFragment() called with: findCategoryFromOnlie = [" + findCategoryFromOnlie + "]");
                if (!findCategoryFromOnlie) {
                    isFromTry = false;
                }
            }
            // Try with an idle camera and initialized AR selects a segment, 3 for new users or
            // else ARID parsed, for example 14 when the host is valid; any other case updates
            // progress and then clears segments or queries them depending on storage permission.
            if (cameraIdle && isFromTry && ArManager.initialized) {
                PartyLog.debug("FunctionVideoTipFragment", "exitFragment() called with: isFromTry = " +
                        "true, isNewUser = " + newUser);
                int segmentIndex = newUser ? Integer.valueOf("3") : Integer.valueOf(ARID);
                if (null != callback) {
                    callback.setSegmentIndex(segmentIndex);
                }
            } else {
                if (null != callback) {
                    callback.updateProgress();
                    if (callback.checkStoragePermission(getActivity())) {
                        callback.clearSegments();
                    } else {
                        callback.hasRecordedSegments();
                    }
                }
            }
        }
    }

    /**
     * Copies the chosen guide asset into the cache, then lets the fragment load it; the fragment
     * is held weakly so the worker does not keep a destroyed fragment alive.
     */
    public static class CopyGuideMp4Runnable extends ThreadUtils.NamedRunnable{
        private WeakReference<FunctionVideoTipFragment> fragmentRef;
        private String targetPath;
        private String sourcePath;
        private boolean refreshCategories;

        public CopyGuideMp4Runnable(FunctionVideoTipFragment fragment,String sourcePath, String targetPath, boolean refreshCategories) {
            super("CopyGuideMp4Runnable");
            this.fragmentRef = new WeakReference<>(fragment);
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.refreshCategories = refreshCategories;
        }

        @Override
        public void doWork() {
            File file = new File(targetPath);
            // An existing file is reused as is, so only the first run of each clip pays for the
            // copy.
            if (!file.exists()){
                File cacheDir = new File(FunctionVideoTipFragment.cacheDir);
                if (!cacheDir.exists()){
                    cacheDir.mkdir();
                }
                FileUtils3.copyAsset(BaseApplication.getInstance2(), sourcePath, file.getPath());
            }
            FunctionVideoTipFragment fragment = null;
            // A collected fragment skips both the video refresh and the category update, since
            // both need it.
            if (fragmentRef != null){
                fragment = fragmentRef.get();
                if (fragment != null){
                    fragment.refreshVideo();
                }
            }
            if (refreshCategories){
                List<ArCategory> arCategories = ArCategoryDbHelper.queryAllCategories();
                if (arCategories != null && fragment != null){
                    fragment.updateCategories(arCategories, false);
                }
            }
        }
    }
}
