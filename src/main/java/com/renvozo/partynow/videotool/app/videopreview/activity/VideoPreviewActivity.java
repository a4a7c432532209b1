/*
 * Opens a full-screen preview of one or more clips. launch packs the clip list and a preview
 * aspect into an Intent, and onCreate unpacks them, rejects an empty list, and hosts a
 * VideoPreviewFragment for the playback. The two extra keys must match between launch and
 * onCreate. The window is switched to notch fullscreen or to a non-light status bar, and
 * onWindowFocusChanged reapplies that styling each time focus returns.
 */
package com.renvozo.partynow.videotool.app.videopreview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.R;
import unnamed.BaseActivity;
import unnamed.ImmersiveUtils;
import unnamed.PartyLog;
import unnamed.StatusBarUtils;
import unnamed.VideoPreviewFragment;

public class VideoPreviewActivity extends BaseActivity {


    /**
     * True only when clearLightStatusBar succeeded in onCreate on a device without a notch; it
     * gates the reapply in onWindowFocusChanged.
     */
    private boolean mImmersiveApplied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotool_preview_video_activity);

        ArrayList<RecordEntity> videos = getIntent().getParcelableArrayListExtra("key_video_paths");
        CameraPreviewAspect ratio;
        Serializable previewMaskExtra = getIntent().getSerializableExtra("key_for_camera_preview_mask_mode");
        // A missing extra, or one of another type, falls back to FULLSCREEN_PORTRAIT; launch may
        // send a null ratioMode, which lands here.
        if (previewMaskExtra instanceof CameraPreviewAspect) {
            ratio = (CameraPreviewAspect) previewMaskExtra;
        } else {
            ratio = CameraPreviewAspect.FULLSCREEN_PORTRAIT;
        }

        if (null == videos || videos.isEmpty()) {
            PartyLog.warn("VideoPreviewActivity", "onCreate->videos == null || videos.isEmpty()");
            showToastRes(R.string.common_system_error);
            finish();
            return;
        }

        FragmentManager fragmentManager =  getSupportFragmentManager();
        // After a configuration change the framework restores the fragment under this tag, so
        // reusing it keeps its state instead of building a fresh one from the Intent.
        VideoPreviewFragment fragment = (VideoPreviewFragment) fragmentManager.findFragmentByTag("VideoPreviewFragment");
        if (null == fragment) {
            fragment = VideoPreviewFragment.newInstance(videos, ratio);
        }
        fragmentManager.beginTransaction().replace(R.id.videotool_preview_video_root_ll, fragment, "VideoPreviewFragment").commit();

        if (ImmersiveUtils.hasNotch()) {
            ImmersiveUtils.applyNotchFullscreen(getWindow());
        } else {
            mImmersiveApplied = StatusBarUtils.clearLightStatusBar(getWindow());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (ImmersiveUtils.hasNotch()) {
                ImmersiveUtils.setFullscreenUi(getWindow());
            } else {
                if (mImmersiveApplied) {
                    StatusBarUtils.clearLightStatusBar(getWindow());
                }
            }
        }
    }

    public static void launch(Activity context, ArrayList<RecordEntity> videos, CameraPreviewAspect ratioMode) {
        if (null == videos || context == null) {
            return;
        }
        PartyLog.debug("VideoPreviewActivity","gotoVideoPreviewActivity->videos:" + videos + " ratio:" + ratioMode);

        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putParcelableArrayListExtra("key_video_paths", videos);
        intent.putExtra("key_for_camera_preview_mask_mode", ratioMode);
        // The caller's onActivityResult sees request code 3; a null ratio is still sent and is
        // handled by the fallback in onCreate.
        context.startActivityForResult(intent, 3);
        context.overridePendingTransition(R.anim.framework_push_bottom_in, 0);
    }

}
