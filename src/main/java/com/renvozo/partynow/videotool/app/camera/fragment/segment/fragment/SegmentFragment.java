/*
 * Shows a picker of recording segment modes for the camera screen, grouped into a 10-second card
 * and a 30-second card, and sends the chosen mode back to CameraActivity. showWithTransition
 * builds the fragment through newInstance, which packs the current mode and the left icon's
 * drawable id into the arguments, then swaps it into the camera control layout with shared-element
 * transitions. initViews reads the mode back and highlights it through updateSelection. Tapping an
 * option stores the new mode and closes the page at once through consumesBackPress, which pops the
 * back stack and forwards the mode as an activity result. The AR dot icon follows a preference
 * through an EventBus subscription registered in initData and dropped in onDestroyView.
 */
package com.renvozo.partynow.videotool.app.camera.fragment.segment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.app.camera.fragment.arCategory.fragment.ArCategoryFragment;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseMvpFragment;
import unnamed.CameraChangeBoundsTransition;
import unnamed.EventReporter2;
import unnamed.FlagHolder;
import unnamed.ImmersiveUtils;
import unnamed.NameParamsPair;
import unnamed.NewEffectPromptPrefs;
import unnamed.PartyLog;
import unnamed.PresenterContracts;
import unnamed.Presenter;
import unnamed.R;
import unnamed.SimpleTransitionListener;
import unnamed.StatusBarUtils;
import unnamed.TipsPresenter;
import unnamed.TransitionListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ModuleManager;

public class SegmentFragment extends BaseMvpFragment implements View.OnClickListener, PresenterContracts.PresenterView {

   /**
    * Cached across onCreateView calls, so the inflated layout and the bound child fields are
    * reused instead of being inflated again.
    */
   private View rootView;

   private LinearLayout card10s;
   private LinearLayout card30s;
   private TextView title10s;
   private TextView option10s2seg;
   private TextView option10s4seg;
   private TextView option10sFree;
   private TextView title30s;
   private TextView option30s3seg;
   private TextView option30s6seg;
   private TextView option30sFree;
   private View line10s1;
   private View line10s2;
   private View line30s1;
   private View line30s2;
   private ImageView completeButton;
   private ImageView arDotIcon;

   /**
    * The mode the page shows as chosen. It is set from the arguments in initViews, replaced on
    * each option tap, and sent back to the activity in consumesBackPress.
    */
   private SegmentMode selectedMode;

   @Override protected boolean shouldAttachToActivity() {
      return true;
   }

   @Override protected Presenter createPresenter() {
      return newPresenter();
   }

   /**
    * Protected, so a subclass may override it to supply another presenter; this class returns a
    * TipsPresenter.
    */
   protected PresenterContracts.BasePresenter newPresenter() {
      return new TipsPresenter();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      PartyLog.debug("SegmentFragment", "onCreateView() mRootView=" + rootView);
      // Inflates and binds only the first time. Later calls return the same view after detaching
      // it from its old parent, because a view that still has a parent cannot be added to a new
      // container and the framework would throw IllegalStateException.
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.videotool_segment_fragment, container, false);
         bindViews(rootView);
      } else {
         ViewGroup parent = (ViewGroup) rootView.getParent();
         if (parent != null) {
            parent.removeView(rootView);
         }
      }
      return rootView;
   }

   @Override public void onDestroyView() {
      super.onDestroyView();
      // Pairs with the register call in initData; without it the bus keeps a reference to this
      // fragment and keeps delivering events after its view is gone.
      EventBus.getDefault().unregister(this);
   }

   @Override protected void initViews(View view, Bundle savedInstanceState) {
      // getArguments() is non-null only when the fragment was built by newInstance, so a fragment
      // made with the bare constructor would crash here. A missing or wrongly typed value falls
      // back to Mode10S4Seg.
      Serializable serializable = getArguments().getSerializable("key_for_selected_segment_mode");
      if (serializable != null && serializable instanceof SegmentMode) {
         selectedMode = (SegmentMode) serializable;
      } else {
         selectedMode = SegmentMode.Mode10S4Seg;
      }
      PartyLog.debug("SegmentFragment", "initViews() called with: view = [" + view + "] mCurrentMode=" + selectedMode);

      updateSelection(selectedMode);
   }

   @Override protected void initData() {
      option10s2seg.setOnClickListener(this);
      option10s4seg.setOnClickListener(this);
      option10sFree.setOnClickListener(this);
      option30s3seg.setOnClickListener(this);
      option30s6seg.setOnClickListener(this);
      option30sFree.setOnClickListener(this);
      completeButton.setOnClickListener(this);

      // On notched screens the window is put into a notch overlay while this page is up;
      // consumesBackPress restores the status bar when the page closes.
      if (ImmersiveUtils.hasNotch()) {
         ImmersiveUtils.applyNotchOverlay(getActivity().getWindow());
      }

      EventBus.getDefault().register(this);
   }

   @Override public void onClick(View v) {
      // Drops taps that isFastClick judges too close together, so a double tap cannot close the
      // page and forward the result twice.
      if (isFastClick()) {
         return;
      }
      int id = v.getId();
      // Each option id selects one mode and selectMode closes the page right after. The complete
      // button closes with whatever mode is already stored.
      if (id == R.id.videotool_segment_10s_2seg) {
         selectMode(SegmentMode.Mode10S2Seg);
      } else if (id == R.id.videotool_segment_10s_4seg) {
         selectMode(SegmentMode.Mode10S4Seg);
      } else if (id == R.id.videotool_segment_10s_free) {
         selectMode(SegmentMode.Mode10SFreedom);
      } else if (id == R.id.videotool_segment_30s_3seg) {
         selectMode(SegmentMode.Mode30S3Seg);
      } else if (id == R.id.videotool_segment_30s_6seg) {
         selectMode(SegmentMode.Mode30S4Seg);
      } else if (id == R.id.videotool_segment_30s_free) {
         selectMode(SegmentMode.Mode30SFreedom);
      } else if (id == R.id.videotool_segment_complete_iv) {
         consumesBackPress();
      }
   }

   /**
    * Highlights only the card and option that match mode. For totalTime 30 and segment 3, the
    * 30-second card, its title, both of its lines and the 3-segment option are selected, and every
    * 10-second view is cleared. A freedom mode selects the free option of the card matching its
    * totalTime. A totalTime other than 10 or 30 leaves nothing selected.
    */
   public void updateSelection(SegmentMode mode) {
      int time = mode.totalTime;
      int segment = mode.segment;

      card10s.setSelected(time == 10);
      title10s.setSelected(time == 10);
      option10s2seg.setSelected(time == 10 && segment == 2);
      option10s4seg.setSelected(time == 10 && segment == 4);
      option10sFree.setSelected(time == 10 && mode.isFreedomMode());
      line10s1.setSelected(time == 10);
      line10s2.setSelected(time == 10);

      card30s.setSelected(time == 30);
      title30s.setSelected(time == 30);
      option30s3seg.setSelected(time == 30 && segment == 3);
      option30s6seg.setSelected(time == 30 && segment == 6);
      option30sFree.setSelected(time == 30 && mode.isFreedomMode());
      line30s1.setSelected(time == 30);
      line30s2.setSelected(time == 30);
   }

   /**
    * Closes the page and reports the choice. It always returns true, so the back press counts as
    * handled even when nothing was popped. With no activity or a finishing one it returns early,
    * with no pop and no result.
    */
   @Override public boolean consumesBackPress() {
      final FragmentActivity activity = getActivity();
      if (activity == null || activity.isFinishing()) {
         return true;
      }

      if (ImmersiveUtils.hasNotch()) {
         StatusBarUtils.restore(activity.getWindow());
      }

      FragmentManager fragmentManager = getFragmentManager();
      // popBackStack is skipped once the state is saved, because the support FragmentManager
      // throws IllegalStateException then. If ArCategoryFragment reports the camera control
      // fragment as already added, the pop is not done and an error event listing the current
      // fragments is sent instead.
      if (fragmentManager != null && !fragmentManager.isStateSaved()) {
         if (ArCategoryFragment.hasCameraControlFragment(fragmentManager)) {
            HashMap params = new HashMap<>();
            params.put("error", "SegmentFragment pop, CameraControlFragment is in FragmentManager#mAdded list [ "
                    + fragmentManager.getFragments().toString() + " ]");
            ModuleManager.getInstance().getModule(AppModuleInterface.class).fabricEvent(new NameParamsPair("FragmentPopupError", params));
         } else {
            fragmentManager.popBackStack();
         }
      }

      // The result is sent even when the pop was skipped. The extra reuses the argument key, and
      // the mode goes out with request code 2 and RESULT_OK.
      if (activity instanceof CameraActivity) {
         Intent intent = new Intent();
         intent.putExtra("key_for_selected_segment_mode", selectedMode);
         ((CameraActivity) activity).forwardActivityResult(2, Activity.RESULT_OK, intent);
      }

      return true;
   }

   @Override public int getPriority() {
      return 3;
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   @Keep
   public void onEvent(FlagHolder event) {
      PartyLog.debug("SegmentFragment", "PNEventBus->onEvent:EffectPromptVisibilityChangedEvent(" + event.booleanVal + ")");
      if (arDotIcon != null) {
         arDotIcon.setImageResource(NewEffectPromptPrefs.isShowPromptInCamera()
                 ? R.drawable.videotool_camera_ar_dot_normal : R.drawable.videotool_camera_ar_normal);
      }
   }

   @Override public void onStart() {
      super.onStart();
      // Starts the page-timing report that onStop ends. Both calls use the same page name, so the
      // two strings must stay equal.
      EventReporter2.onPageStart("SegSelectPage");
   }

   @Override public void onStop() {
      super.onStop();
      EventReporter2.onPageEnd("SegSelectPage");
   }

   private void bindViews(View view) {
      card10s = (LinearLayout) view.findViewById(R.id.videotool_segment_card_10s);
      card30s = (LinearLayout) view.findViewById(R.id.videotool_segment_card_30s);
      title10s = (TextView) view.findViewById(R.id.videotoo_segment_card_title_10s);
      option10s2seg = (TextView) view.findViewById(R.id.videotool_segment_10s_2seg);
      option10s4seg = (TextView) view.findViewById(R.id.videotool_segment_10s_4seg);
      option10sFree = (TextView) view.findViewById(R.id.videotool_segment_10s_free);
      title30s = (TextView) view.findViewById(R.id.videotoo_segment_card_title_30s);
      option30s3seg = (TextView) view.findViewById(R.id.videotool_segment_30s_3seg);
      option30s6seg = (TextView) view.findViewById(R.id.videotool_segment_30s_6seg);
      option30sFree = (TextView) view.findViewById(R.id.videotool_segment_30s_free);
      line10s1 = view.findViewById(R.id.videotool_segment_10s_line1);
      line10s2 = view.findViewById(R.id.videotool_segment_10s_line2);
      line30s1 = view.findViewById(R.id.videotool_segment_30s_line1);
      line30s2 = view.findViewById(R.id.videotool_segment_30s_line2);
      completeButton = (ImageView) view.findViewById(R.id.videotool_segment_complete_iv);
      ImageView leftIcon = (ImageView) view.findViewById(R.id.videotool_segment_fake_left);
      arDotIcon = (ImageView) view.findViewById(R.id.videotool_segment_fake_right);

      // Sets the AR icon from the preference at creation; later changes arrive through onEvent.
      arDotIcon.setImageResource(NewEffectPromptPrefs.isShowPromptInCamera()
              ? R.drawable.videotool_camera_ar_dot_normal : R.drawable.videotool_camera_ar_normal);

      //初始化占位ImageView的显示
      int resId = getArguments().getInt("key_for_left_share_icon_res_id", R.drawable.videotool_camera_mask_full);
      leftIcon.setImageResource(resId);

      //设置共享元素的transition name
      ViewCompat.setTransitionName(leftIcon, String.valueOf(resId));
      // leftIcon's transition name is its drawable id as a string, so the caller's shared element
      // Pair for it must carry that same string. The other two names come from string resources.
      ViewCompat.setTransitionName(completeButton, getString(R.string.videotool_camera_record_btn_share_name));
      ViewCompat.setTransitionName(arDotIcon, getString(R.string.videotool_segment_fake_right_share_name));

      //标记占位ImageView，转场时改变透明度
      leftIcon.setTag(R.id.key_for_camera_transition_alpha_change, true);
      arDotIcon.setTag(R.id.key_for_camera_transition_alpha_change, true);
      completeButton.setTag(R.id.key_for_camera_transition_solid_alpha_change, true);
   }

   public static SegmentFragment newInstance(SegmentMode selectedMode,
                                             int takeRateMode,
                                             int leftShareIconResId) { //占位ImageView 转场动画的 image id

      // The keys must match the ones read in initViews and bindViews.
      Bundle bundle = new Bundle();
      bundle.putSerializable("key_for_selected_segment_mode", selectedMode);
      bundle.putInt("key_for_left_share_icon_res_id", leftShareIconResId);
      bundle.putInt("key_for_take_rate_mode", takeRateMode);

      // Arguments must be set before the fragment is attached, since initViews and bindViews both
      // read getArguments() without a null check.
      SegmentFragment fragment = new SegmentFragment();
      fragment.setArguments(bundle);
      return fragment;
   }

   /**
    * Stores and shows the new mode, then closes the page at once, so one tap both chooses and
    * confirms. The parameter shadows the field, hence the explicit this.
    */
   private void selectMode(SegmentMode selectedMode) {
      this.selectedMode = selectedMode;
      updateSelection(this.selectedMode);
      consumesBackPress();
   }

   /**
    * Replaces whatever the given fragment's manager holds in the camera control layout with a new
    * picker and adds it to the back stack. The popBackStack in consumesBackPress then reverses the
    * replace and plays the return transitions set here.
    */
   public static void showWithTransition(Fragment fragment,
                                         SegmentMode selectedMode,
                                         int takeRateMode,
                                         int leftShareIconResId,
                                         TransitionListener listener,
                                         Pair<View, String>... shareElements) {

      final SegmentFragment segmentFragment = SegmentFragment.newInstance(selectedMode, takeRateMode, leftShareIconResId);

      //打开段页面时的转场动画
      Transition enterTransition = TransitionInflater.from(fragment.getContext()).inflateTransition(R.transition.videotool_segment_in_out);
      segmentFragment.setEnterTransition(enterTransition);
      //关闭段页面时的转场动画
      final Transition returnTransition = TransitionInflater.from(fragment.getContext()).inflateTransition(R.transition.videotool_segment_in_out);
      // The listener removes itself on end or on cancel, so it reports once per run of the return
      // transition. onTransitionStateChanged gets false after a normal end and true after a
      // cancel.
      returnTransition.addListener(new SimpleTransitionListener() {
         @Override public void onTransitionEnd(Transition transition) {
            super.onTransitionEnd(transition);
            returnTransition.removeListener(this);
            if (listener != null) {
               listener.onTransitionStateChanged(transition, false);
            }
         }

         @Override public void onTransitionCancel(Transition transition) {
            super.onTransitionCancel(transition);
            returnTransition.removeListener(this);
            if (listener != null) {
               listener.onTransitionStateChanged(transition, true);
            }
         }
      });
      segmentFragment.setReturnTransition(returnTransition);

      // 先关闭传出的fragment transition 再开始传入的 fragment的Transition
      segmentFragment.setAllowEnterTransitionOverlap(false);

      //打开段页面时，shareElement的转场动画
      CameraChangeBoundsTransition changeBoundsTransition = new CameraChangeBoundsTransition(true);
      // Both shared-element transitions run for 300 ms. The constructor gets true for the entering
      // one and false for the returning one.
      changeBoundsTransition.setDuration(300);
      segmentFragment.setSharedElementEnterTransition(changeBoundsTransition);
      //关闭段页面时，shareElement的转场动画
      CameraChangeBoundsTransition changeBoundsTransitionReturn = new CameraChangeBoundsTransition(false);
      changeBoundsTransitionReturn.setDuration(300);
      segmentFragment.setSharedElementReturnTransition(changeBoundsTransitionReturn);

      FragmentTransaction transaction = fragment.getFragmentManager()
              .beginTransaction()
              .replace(R.id.videotool_camera_control_layout, segmentFragment)
              .addToBackStack(null);

      // Each pair's view is matched to the picker view whose transition name equals the pair's
      // string; bindViews sets those names. The null check covers a caller passing null explicitly
      // for the varargs.
      if (shareElements != null && shareElements.length > 0) {
         for (Pair<View, String> shareElement : shareElements) {
            transaction.addSharedElement(shareElement.first, shareElement.second);
         }
      }

      // commit() throws IllegalStateException if the host's state is already saved, so this must
      // be called while the calling fragment is active.
      transaction.commit();
   }
}
