/*
 * Implements the video tool module interface by delegation: application setup goes to
 * VideoToolApplication, opening the camera goes to CameraLauncher, and the last method builds an
 * intent that restarts a task rooted at CameraActivity.
 */
package com.renvozo.partynow.videotool.modularprotocol;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.renvozo.partynow.framework.modularprotocol.face.VideoToolModuleInterface;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;

import unnamed.BaseActivity;
import unnamed.CameraLauncher;
import unnamed.VideoToolApplication;

public class VideoToolModuleService implements VideoToolModuleInterface {
   private final static String TAG = VideoToolModuleService.class.getSimpleName();

   /**
    * 在Application中初始化工具箱
    */
   @Override
   public void initApplication(Application application) {
      VideoToolApplication.initInMainProcess(application);
   }

   /**
    * 打开Camera
    */
   @Override
   public void gotoCameraActivity(BaseActivity activity) {
      // A null activity is ignored silently instead of being handed to the launcher.
      if (activity == null) {
         return;
      }
      CameraLauncher.launch(activity, null);
   }

   @Override
   public Intent getCameraMainActivityIntent(BaseActivity context){
      // makeRestartActivityTask yields an intent flagged to start a new task and clear any
      // existing one, so CameraActivity becomes the task's root.
      return Intent.makeRestartActivityTask(new ComponentName(context, CameraActivity.class));
   }
}
