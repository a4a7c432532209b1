/*
 * Shows a row of share channels for a finished video and carries a tap through to a share app,
 * reporting state back to the host through the save bridge. setActivity and setVideoInfo feed it;
 * initialize() loads the locale's channel list and builds the RecyclerView that
 * getShareChannelView returns. A tap is checked and reported, pauses playback, then opens a
 * Moments or WhatsApp choice dialog or calls shareToPlatform. File platforms share local paths
 * directly; others first get a page from SharePageGenerator whose response fills the ShareBean
 * that ShareLauncher sends. Most failures and cancels toast and restart the video.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.partynow.community.app.share.SharePageGenerator;
import com.renvozo.partynow.community.component.share.SharePlatform;
import com.renvozo.partynow.community.model.SharePageGenerateResponse;
import com.renvozo.partynow.community.model.VideoSharePlatform;
import com.renvozo.partynow.framework.model.bean.ShareBean;
import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;
import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoShareBridge;

import java.util.LinkedList;
import java.util.List;

public class VideoShareComponent implements IVideoShareBridge {

    private static final String TAG = "VideoShareComponent";

    /**
     * Host-side callbacks for the sharing flag, progress dialog and value, toasts, playback and
     * hiding the channel list; assigned once in the constructor.
     */
    private final IVideoSaveBridge saveBridge;
    /**
     * Set by setVideoInfo and read at share time, so a tap uses whichever paths were set last.
     */
    private String videoPath;
    private String coverPath;

    private int videoWidth;
    private int videoHeight;
    /**
     * Compared with 10000 in showMomentsChoice to decide whether Moments file sharing is offered.
     */
    private long videoDuration; //视频播放时长

    /**
     * Created lazily on the first page or link request and kept for later shares; saveInstance and
     * restoreSaveInstance carry it through a Bundle.
     */
    private SharePageGenerator pageGenerator;    //分享页数据生成器，用在大部分情况
    /**
     * Must be set through setActivity before initialize(), which reads its resources and inflates
     * with it; the dialog methods return early while it is null.
     */
    private FragmentActivity activity;

    private View shareChannelView;
    private RecyclerView channelRecyclerView;
    private ShareChannelAdapter channelAdapter;
    private List<VideoSharePlatform> channelPlatforms;
    private LinearLayoutManager channelLayoutManager;

    /**
     * Each dialog is built on its first show and reused afterwards, so its view and listeners come
     * from that first build.
     */
    private Don momentsFilePromptDialog;
    private Don whatsAppChoiceDialog;
    private Don momentsChoiceDialog;

    public VideoShareComponent(IVideoSaveBridge saveBridge) {
        this.saveBridge = saveBridge;
    }

    @Override
    public void setVideoInfo(String videoPath, String coverPath, int width, int height, long playLength) {
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        videoWidth = width;
        videoHeight = height;
        videoDuration = playLength;
    }

    @Override
    public View getShareChannelView() {
        PartyLog.debug(TAG, "getShareChannelView->");
        // Null until initialize() has run.
        return shareChannelView;
    }

    /**
     * Page route for non-file platforms. Progress is capped at 99 while the page is generated and
     * set to 100 only on success, so the host never sees 100 before a page exists.
     */
    private void generatePageAndShare(final int platform) {
        PartyLog.debug(TAG, "execPageGenerate->platform:" + platform);
        // The flag is raised and the progress dialog shown before the generator starts, and both
        // are cleared again on success or error.
        saveBridge.setIsSharing(true);
        saveBridge.showShareProgressDialog();
        if (pageGenerator == null) {
            pageGenerator = new SharePageGenerator();
        }
        pageGenerator.generate(videoPath, coverPath, videoWidth, videoHeight, videoDuration,
                new SharePageGenerator.GenerateListener() {
                    @Override
                    public void onSuccess2(final SharePageGenerateResponse response) {
                        PartyLog.debug(TAG, "onPageGeneratedSuccess->" + response);
                        // Generation is over once a response arrives, so the flag is cleared
                        // before the share app is launched; the progress dialog stays up until the
                        // share reports back.
                        saveBridge.setIsSharing(false);
                        saveBridge.setShareProgress(100);
                        ShareBean bean = buildPageShareBean(response, videoPath, coverPath, platform);
                        ShareLauncher.share(activity, bean, new ShareLauncher.ShareListener() {

                            @Override
                            public void onShareSuccess() {
                                saveBridge.hideShareProgressDialog();
                                PartyLog.debug(TAG, "onShareSucesss->" + response + " platform:" + platform);
                            }

                            @Override
                            public void onShareFailed(String error) {
                                PartyLog.debug(TAG, "onShareFailed->" + error + " " + response + " platform:" + platform);
                                // Errors are matched against two literal strings; any other error
                                // string counts as a generic share failure.
                                if ("app_not_installed".equals(error)) {
                                    showToast(getNotInstalledMessage(platform));
                                    // Playback restarts through a Runnable posted to the main
                                    // thread in both error branches; the not-foreground branch
                                    // only logs and leaves the video paused.
                                    ThreadUtils.runOnMainThread(StartVideoOnAppNotInstalledRunnable.create(saveBridge));
                                } else if ("app is not Foreground".equals(error)) {
                                    PartyLog.debug(TAG, "onShareFailed->ERROR_APP_NOT_FOREGROUND");
                                } else {
                                    showToast(ResourceUtils.getString2(R.string.community_video_share_fail));
                                    ThreadUtils.runOnMainThread(StartVideoOnShareFailedRunnable.create(saveBridge));
                                }
                                // Reached on every failure branch, the not-foreground one
                                // included.
                                saveBridge.hideShareProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onError(int status) {
                        PartyLog.debug(TAG, "onPageGeneratedFailed->" + status);
                        saveBridge.setIsSharing(false);
                        // Status -5 picks the server-error text; any other status, e.g. -1, gets
                        // the network-error text. The dialog is hidden before the restart is
                        // posted.
                        if (status == -5) {
                            //服务器异常
                            showToast(ResourceUtils.getString2(R.string.common_server_error));
                        } else {
                            //网络异常
                            showToast(ResourceUtils.getString2(R.string.common_network_error));
                        }
                        saveBridge.hideShareProgressDialog();
                        ThreadUtils.runOnMainThread(StartVideoOnPageFailedRunnable.create(saveBridge));
                    }

                    @Override
                    public void onProgress(String info, int progress) {
                        PartyLog.debug(TAG, "onPageGenerateProgress->period:" + info + "progress:" + progress);
                        // Example: 120 becomes 99, while 45 stays 45.
                        progress = progress > 99 ? 99 : progress;
                        saveBridge.setShareProgress(progress);

                    }
                });
    }

    @Override
    public void saveInstance(Bundle outState) {
        // Stores the generator even when it is null; restoring then yields null and the next share
        // creates a fresh one.
        outState.putParcelable("SharePageGenerator", pageGenerator);

    }

    @Override
    public void restoreSaveInstance(Bundle savedInstanceState) {
        // A null bundle leaves the current generator untouched.
        if (savedInstanceState != null) {
            pageGenerator = savedInstanceState.getParcelable("SharePageGenerator");
        }
    }

    private void loadSharePlatforms() {
        // Rebuilt from scratch on each call; list order follows the resource arrays and becomes
        // the display order.
        channelPlatforms = new LinkedList<>();
        int[] ids;
        String[] names;
        String[] icos;
        // Chinese locales read the _zh arrays, all others the _en arrays; the three arrays of a
        // set are parallel and read at the same index.
        if (LocaleUtils.isChinese()) {
            ids = activity.getResources().getIntArray(R.array.video_share_channel_ids_zh);
            names = activity.getResources().getStringArray(R.array.video_share_channel_names_zh);
            icos = activity.getResources().getStringArray(R.array.video_share_channel_icos_zh);
        } else {
            ids = activity.getResources().getIntArray(R.array.video_share_channel_ids_en);
            names = activity.getResources().getStringArray(R.array.video_share_channel_names_en);
            icos = activity.getResources().getStringArray(R.array.video_share_channel_icos_en);
        }

        // Empty or mismatched arrays throw IllegalArgumentException, which escapes initialize();
        // e.g. 5 ids with 4 names passes the first check and fails the second.
        if (ids.length == 0 || names.length == 0 || icos.length == 0) {
            throw new IllegalArgumentException("config of video_share_channel is empty!");
        }

        if (ids.length != icos.length || ids.length != names.length) {
            throw new IllegalArgumentException("config of video_share_channel is error!");
        }
        for (int i = 0; i < ids.length; i++) {
            VideoSharePlatform platform = new VideoSharePlatform();
            // Icon and name entries are resource names resolved at runtime, not resource ids.
            platform.setIco(ResourceUtils2.getDrawableId(icos[i]));
            platform.setName(ResourceUtils2.getStringByName(names[i]));
            platform.setId(ids[i]);
            channelPlatforms.add(platform);
        }
    }


    @Override
    public void initialize() {

        loadSharePlatforms();

        // Inflated with no parent, so it is attached nowhere until the caller adds it.
        shareChannelView = LayoutInflater.from(activity).inflate(R.layout.community_share_channel_list_layout, null);
        // Closing only hides the list through the bridge; playback and sharing state are left as
        // they are.
        shareChannelView.findViewById(R.id.community_share_list_close_iv).setOnClickListener(view -> saveBridge.hideShareChannelsRV());

        channelRecyclerView = (RecyclerView) shareChannelView.findViewById(R.id.community_share_channel_rv);
        // A tap on any row calls onChannelClicked with that row's platform.
        channelAdapter = new ShareChannelAdapter(activity, channelPlatforms,
                (platform) -> onChannelClicked(platform));

        channelRecyclerView.setAdapter(channelAdapter);

        channelLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        channelRecyclerView.setLayoutManager(channelLayoutManager);

        channelRecyclerView.addItemDecoration(new ShareChannelItemDecoration(activity));

    }

    @Override
    public void release() {
        // Hands teardown for the current activity to ShareLauncher.
        ShareLauncher.release(activity);
    }

    @Override
    public void onWeiboNewIntentResult(Activity activity, Intent intent) {
        // Routes the host's new intent to the handler registered for PlatformWeiboSSOShare; other
        // platforms' callbacks arrive through onActivityResult.
        PlatformHandlerRegistry.dispatchNewIntent(activity, PlatformWeiboSSOShare.class, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformHandlerRegistry.dispatchActivityResult(requestCode, resultCode, data);
    }

    private void onChannelClicked(final VideoSharePlatform platform) {
        // List ids 3 and 12 are swapped for the MomentsFile and WhatsAppFile codes only for the
        // availability check; reporting and branching below use the raw list id. Example: a tap on
        // 12 checks WhatsAppFile, reports id 12, then opens the WhatsApp choice.
        int platformId = platform.getId();
        switch (platform.getId()) {
            case 3:
                platformId = SharePlatform.MomentsFile.platformCode;
                break;
            case 12:
                platformId = SharePlatform.WhatsAppFile.platformCode;
                break;
        }
        // Both checks run before anything changes, so a refused tap leaves the list shown and
        // playback untouched.
        if (!ShareLauncher.isPlatformAvailable(platformId)) {
            ToastUtil2.showToastText(getNotInstalledMessage(platformId));
            return;
        }
        if (!isVideoAndCoverReady()) {
            showToastResource(R.string.community_video_share_fail_miss_file);
            return;
        }
        reportShareClick(platform.getId());
        saveBridge.hideShareChannelsRV();
        saveBridge.pauseVideo();

        if (isMomentsChannel(platform)) {
            showMomentsChoice();//显示朋友圈分享方式选择（分享链接和分享文件）
        } else if (isWhatsAppChannel(platform)) {
            showWhatsAppChoice();
        } else {

            shareToPlatform(platform.getId());  //其他分享平台，其中Meipai和WhatsappFile分享的是文件
        }
    }

    private boolean isMomentsChannel(final VideoSharePlatform platform) {
        return platform.getId() == 3;
    }

    private boolean isWhatsAppChannel(final VideoSharePlatform platform) {
        return platform.getId() == 12;
    }

    private boolean isVideoAndCoverReady() {
        // Checks run in order and stop at the first failure, logging which one failed; null or
        // empty paths fail before any storage lookup.
        boolean flag = false;
        if (TextUtils.isEmpty(videoPath)) {
            PartyLog.info(TAG, "checkCoverAndVideoExsit->mVideoPath:" + videoPath);
        } else if (TextUtils.isEmpty(coverPath)) {
            PartyLog.info(TAG, "checkCoverAndVideoExsit->mCoverPath:" + coverPath);
        } else if (!FileUtils3.fileExistsOnStorage(videoPath)) {
            PartyLog.info(TAG, "checkCoverAndVideoExsit-> not FileExist mVideoPath:" + videoPath);
        } else if (!FileUtils3.fileExistsOnStorage(coverPath)) {
            PartyLog.info(TAG, "checkCoverAndVideoExsit-> not FileExist mCoverPath:" + coverPath);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Ids 1 to 6 are reported under one event name and 7 to 13 under another; any other id leaves
     * platformName null, so no event is sent.
     */
    private void reportShareClick(int platformId) {
        String platformName = null;
        String eventName = null;
        switch (platformId) {
            case 1:

                platformName = "美拍";
                eventName = "中文分享平台点击";
                break;
            case 2:

                platformName = "微信";
                eventName = "中文分享平台点击";
                break;
            case 3:

                platformName = "朋友圈";
                eventName = "中文分享平台点击";
                break;
            case 4:

                platformName = "QQ";
                eventName = "中文分享平台点击";
                break;
            case 5:
                platformName = "QQ空间";
                eventName = "中文分享平台点击";
                break;
            case 6:

                platformName = "微博";
                eventName = "中文分享平台点击";
                break;
            case 7:

                platformName = "Instagram";
                eventName = "英文分享平台点击";
                break;
            case 8:

                platformName = "Text Message";
                eventName = "英文分享平台点击";
                break;
            case 9:

                platformName = "FaceBook";
                eventName = "英文分享平台点击";
                break;
            case 10:

                platformName = "YouTube";
                eventName = "英文分享平台点击";
                break;
            case 11:

                platformName = "Twitter";
                eventName = "英文分享平台点击";
                break;
            case 12:

                platformName = "WhatsApp";
                eventName = "英文分享平台点击";
                break;
            case 13:

                platformName = "Email";
                eventName = "英文分享平台点击";
                break;

        }
        if (!TextUtils.isEmpty(platformName)) {
            EventReporter2.onEventWithValue("ShareBtnClick", eventName, platformName);
        }
    }

    /**
     * 分享视频至平台
     * 如果平台不是微信朋友圈、Meipai、Instagram、WhatsappFile，先生成分享页再分享。
     */
    public void shareToPlatform(final int platformCode) {

        // Example: Meipai goes to shareVideo with the current paths, while Facebook or MomentsLink
        // goes through page generation.
        if (isFileSharePlatform(platformCode)) {  //如果是分享文件
            shareVideo(videoPath, coverPath, platformCode);
        } else {
            generatePageAndShare(platformCode);
        }
    }

    /**
     * 判断平台是否分享文件
     */
    private boolean isFileSharePlatform(int platformCode) {
        // These codes skip page generation in shareToPlatform.
        return platformCode == SharePlatform.MomentsFile.platformCode
                || platformCode == SharePlatform.Meipai.platformCode
                || platformCode == SharePlatform.Instagram.platformCode
                || platformCode == SharePlatform.WhatsAppFile.platformCode;
    }

    /**
     * 判断平台是否分享链接
     */
    private boolean isLinkSharePlatform(int platformCode) {
        // Called only from shareVideo, to decide whether a network response must be fetched before
        // sending.
        return platformCode == SharePlatform.Email.platformCode
                || platformCode == SharePlatform.Youtube.platformCode
                || platformCode == SharePlatform.Twitter.platformCode;
    }

    /**
     * 展示朋友圈时分享文件提醒dialog
     */
    private void showMomentsFilePrompt() {

        // Without an activity no dialog is built and the sharing flag is left unchanged.
        if (activity == null) {
            return;
        }
        if (momentsFilePromptDialog == null) {
            // The prompt view and its listeners are created once with the dialog; later calls only
            // show it again.
            FileSharePromptView fileSharePromptView = new FileSharePromptView(LayoutInflater.from(activity.getApplicationContext()), 0);
            fileSharePromptView.setListener(new FileSharePromptView.Listener() {
                @Override
                public void onCloseDialog() {
                    PartyLog.debug(TAG, "mFileSharePromptOfMom.entsDialog->onCloseDialog");
                    // Closing here and cancelling the dialog both clear the sharing flag and
                    // resume playback.
                    saveBridge.setIsSharing(false);
                    saveBridge.startVideo();
                }

                @Override
                public void onOpenWechat() {
                    PartyLog.debug(TAG, "mFileSharePromptOfMomentsDialog->onOpenWechat");
                    saveBridge.setIsSharing(false);
                    // Calls shareVideo directly with MomentsFile, which is not a link platform, so
                    // the bean is built without a network request and sent at once.
                    shareVideo(videoPath, coverPath, SharePlatform.MomentsFile.platformCode);
                }
            });

            // Touching outside does not dismiss this dialog; a cancel goes to onCancel, which
            // resumes the video.
            momentsFilePromptDialog = new Don.Builder(activity).setLayoutType(6)
                    .setDimAmount(0.5f).setListener(new DonListenerAdapter() {
                        @Override
                        public void onCancel(Don don) {
                            PartyLog.debug(TAG, "onCanceled() called with: canceled and startVideo");
                            saveBridge.setIsSharing(false);
                            saveBridge.startVideo();
                        }
                    })
                    .setCustomLayout(fileSharePromptView)
                    .setDismissOnTouch(false)
                    .setCancelable(true).build();

        }
        momentsFilePromptDialog.show();
        // Raised after every show, including each reuse of an already built dialog.
        saveBridge.setIsSharing(true);
    }


    private void showWhatsAppChoice() {

        if (activity == null) {
            return;
        }
        if (whatsAppChoiceDialog == null) {
            WhatsAppChoiceView whatsAppChoiceView = new WhatsAppChoiceView(LayoutInflater.from(activity.getApplicationContext()), 0);
            // Position 0 shares the file, 1 shares a page link, 2 cancels and resumes; any other
            // position does nothing.
            whatsAppChoiceView.setOnOptionSelectedListener((int position) -> {
                switch (position) {
                    case 0:
                        // Both share choices go through shareToPlatform, so WhatsAppFile takes the
                        // file path and WhatsAppLink the page-generation path.
                        shareToPlatform(SharePlatform.WhatsAppFile.platformCode);
                        break;
                    case 1:
                        shareToPlatform(SharePlatform.WhatsAppLink.platformCode);
                        break;
                    case 2:
                        saveBridge.setIsSharing(false);
                        saveBridge.startVideo();
                        break;
                    default:
                        break;
                }
            });

            // Unlike the Moments dialogs, touching outside dismisses this one, and showing it does
            // not raise the sharing flag.
            whatsAppChoiceDialog = new Don.Builder(activity).setLayoutType(6)
                    .setDimAmount(0.5f)
                    .setDismissOnTouch(true)
                    .setCancelable(true).setListener(new DonListenerAdapter() {
                        @Override
                        public void onCancel(Don don) {
                            PartyLog.debug(TAG, "onCanceled() called with ");
                            saveBridge.setIsSharing(false);
                            saveBridge.startVideo();
                        }
                    })
                    .setCustomLayout(whatsAppChoiceView).build();
        }
        whatsAppChoiceDialog.show();
    }

    /**
     * 展示朋友圈分享方式选择框
     */
    private void showMomentsChoice() {

        if (activity == null) {
            return;
        }
        if (momentsChoiceDialog == null) {

            MomentsChoiceView momentsChoiceView = new MomentsChoiceView(LayoutInflater.from(activity.getApplicationContext()), 0);
            // Evaluated once, when the dialog is first built: 8000 enables file sharing, 15000
            // disables it, and a later setVideoInfo does not change it.
            momentsChoiceView.setFileShareEnabled(videoDuration <= 10000);
            momentsChoiceView.setListener(new MomentsChoiceView.Listener() {
                @Override
                public void onShareLinkSelected() {
                    saveBridge.setIsSharing(false);
                    PartyLog.debug(TAG, "mChoiceShareModeOfMomentsDialog->onShareLinkSelected");
                    // MomentsLink is not a file platform, so this goes through page generation.
                    shareToPlatform(SharePlatform.MomentsLink.platformCode);
                }

                @Override
                public void onShareFileSelected() {
                    PartyLog.debug(TAG, "mChoiceShareModeOfMomentsDialog->onShareFileSelected");
                    // Leads to the file prompt dialog instead of sharing at once; the sharing flag
                    // stays raised.
                    showMomentsFilePrompt();
                }

                @Override
                public void onCancel() {
                    PartyLog.debug(TAG, "mChoiceShareModeOfMomentsDialog->canceled and startVideo");
                    saveBridge.setIsSharing(false);
                    saveBridge.startVideo();
                }
            });

            momentsChoiceDialog = new Don.Builder(activity).setLayoutType(6)
                    .setDimAmount(0.5f).setListener(new DonListenerAdapter() {
                        @Override
                        public void onCancel(Don don) {
                            PartyLog.debug(TAG, "onCanceled() called with: canceled and startVideo");
                            saveBridge.setIsSharing(false);
                            saveBridge.startVideo();
                        }
                    })
                    .setCustomLayout(momentsChoiceView)
                    .setDismissOnTouch(false)
                    .setCancelable(true).build();

        }

        momentsChoiceDialog.show();
        saveBridge.setIsSharing(true);
    }


    /**
     * 分享视频至指定平台
     *
     * @param videoPath  视频路径
     * @param coverPath  视频封面路径
     * @param platformId 分享平台id
     */
    private void shareVideo(final String videoPath, final String coverPath, final int platformId) {
        // Link platforms fetch a SharePageGenerateResponse first and build the bean from it; every
        // other platform builds its bean at once with no response.
        if (isLinkSharePlatform(platformId)) {
            if (pageGenerator == null) {
                pageGenerator = new SharePageGenerator();
            }
            pageGenerator.requestResponse(videoPath, new SharePageGenerator.RequestCallback() {

                @Override
                public void onStart() {
                    // 开始请求网络数据
                    PartyLog.debug(TAG, "getShareContentByNetwork() called");
                    saveBridge.showShareProgressDialog();
                }

                @Override
                public void onError(int status) {
                    // 网络错误
                    if (status == -5) {
                        //服务器异常
                        showToast(ResourceUtils.getString2(R.string.common_server_error));
                    } else {
                        //网络异常
                        showToast(ResourceUtils.getString2(R.string.common_network_error));
                    }
                    saveBridge.hideShareProgressDialog();
                    // Uses the same status mapping as page generation; here the restart is posted
                    // through StartVideoOnNetworkFailedRunnable.
                    ThreadUtils.runOnMainThread(StartVideoOnNetworkFailedRunnable.create(saveBridge));
                }

                @Override
                public void onSuccess3(final SharePageGenerateResponse shareContentByNetwork) {

                    saveBridge.hideShareProgressDialog();
                    // Uses the component's coverPath field rather than the coverPath argument.
                    ShareBean shareBean = buildShareBean(videoPath, VideoShareComponent.this.coverPath, platformId, shareContentByNetwork);
                    sendShareBean(platformId, shareBean);
                }
            });
        } else {
            ShareBean shareBean = buildShareBean(videoPath, coverPath, platformId, null);
            sendShareBean(platformId, shareBean);
        }
    }

    /**
     * Unlike the listener in generatePageAndShare, failures here call startVideo directly instead
     * of posting it to the main thread; the not-foreground case again leaves playback paused.
     */
    private void sendShareBean(final int platformId, ShareBean shareBean) {
        ShareLauncher
                .share(activity
                        , shareBean
                        , new ShareLauncher.ShareListener() {


                            @Override
                            public void onShareSuccess() {
                                PartyLog.debug(TAG, "onShareSucesss->");
                                saveBridge.hideShareProgressDialog();
                            }


                            @Override
                            public void onShareFailed(String error) {
                                PartyLog.debug(TAG, "onShareFailed->" + error);
                                if ("app_not_installed".equals(error)) {
                                    showToast(getNotInstalledMessage(platformId));
                                    saveBridge.startVideo();
                                } else if ("app is not Foreground".equals(error)) {
                                    PartyLog.debug(TAG, "onShareFailed->ERROR_APP_NOT_FOREGROUND");
                                } else {
                                    showToast(ResourceUtils.getString2(R.string.community_video_share_fail));
                                    saveBridge.startVideo();
                                }
                                saveBridge.hideShareProgressDialog();
                            }

                        });
    }

    private static ShareBean buildShareBean(String videoPath, String coverPath, int plateForm, SharePageGenerateResponse response) {

        ShareBean bean = new ShareBean();
        bean.setVideoPath(videoPath);
        bean.setCoverPath(coverPath);
        bean.setPlatform(plateForm);
        // Only WhatsAppFile with a non-null response gets an inner bean; Meipai, or a null
        // response, yields paths and platform alone.
        if (response != null && plateForm == SharePlatform.WhatsAppFile.platformCode) {
            bean.setInnerShareBean(response.getWhatsShareBean());
        }
        return bean;
    }

    private static ShareBean buildPageShareBean(SharePageGenerateResponse shareContentByNetwork, String videoPath,
                                                String coverPath, int plateForm) {
        // The response must be non-null, since it is read without a check.
        ShareBean shareBean = new ShareBean();
        shareBean.setTitle(shareContentByNetwork.getTitle());
        shareBean.setContent(shareContentByNetwork.getDesc());
        shareBean.setUrl(shareContentByNetwork.getPageUrl());
        shareBean.setWeiboContent(shareContentByNetwork.getWeiboDesc());
        shareBean.setVideoPath(videoPath);
        shareBean.setCover(shareContentByNetwork.getImgUrl());
        shareBean.setCoverPath(coverPath);
        shareBean.setPlatform(plateForm);
        // Six platforms get a platform-specific inner bean from the response; any other code, such
        // as MomentsLink or Weibo, keeps only the common fields.
        if (plateForm == SharePlatform.TextMessage.platformCode) {
            shareBean.setInnerShareBean(shareContentByNetwork.getTxtMsgShareBean());
        } else if (plateForm == SharePlatform.WhatsAppLink.platformCode) {
            shareBean.setInnerShareBean(shareContentByNetwork.getWhatsShareBean());
        } else if (plateForm == SharePlatform.Facebook.platformCode) {
            shareBean.setInnerShareBean(shareContentByNetwork.getFacebookShareBean());
        } else if (plateForm == SharePlatform.Twitter.platformCode) {
            shareBean.setInnerShareBean(shareContentByNetwork.getTwitterShareBean());
        } else if (plateForm == SharePlatform.Youtube.platformCode) {
            shareBean.setInnerShareBean(shareContentByNetwork.getYoutubeShareBean());
        } else if (plateForm == SharePlatform.Email.platformCode) {
            shareBean.setInnerShareBean(shareContentByNetwork.getEmailShareBean());
        }
        return shareBean;
    }


    private static String getNotInstalledMessage(final int platformId) {
        // Fills the not-installed template with the channel's display name, and variants of one
        // app share a name, e.g. Wechat, MomentsLink and MomentsFile. Enum values without a case,
        // such as Email or TextMessage, get the template unformatted.
        SharePlatform platform = ShareLauncher.getSharePlatform(platformId);
        String formatValueString = ResourceUtils.getString2(R.string.community_video_share_platform_not_installed);
        String channelName;
        switch (platform) {
            case Wechat:
            case MomentsLink:
            case MomentsFile:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_wechat);
                formatValueString = String.format(formatValueString, channelName);
                break;
            case Weibo:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_weibo);
                formatValueString = String.format(formatValueString, channelName);
                break;
            case Meipai:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_meipai);
                formatValueString = String.format(formatValueString, channelName);
                break;
            case Youtube:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_youtube);
                formatValueString = String.format(formatValueString, channelName);
                break;
            case WhatsAppFile:
            case WhatsAppLink:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_whatsapp);
                formatValueString = String.format(formatValueString, channelName);
                break;
            case Twitter:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_twitter);
                formatValueString = String.format(formatValueString, channelName);
                break;
            case Instagram:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_ins);
                formatValueString = String.format(formatValueString, channelName);
            case Facebook:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_fb);
                formatValueString = String.format(formatValueString, channelName);
                break;
            case QQ:
            case QQZone:
                channelName = ResourceUtils.getString2(R.string.community_video_share_channel_qq);
                formatValueString = String.format(formatValueString, channelName);
                break;
        }
        return formatValueString;
    }

    private void showToast(String message) {
        // Toasts are shown by the host through the bridge and skipped when the bridge is null.
        if (saveBridge != null) {
            saveBridge.toast(message);
        }
    }


    private void showToastResource(int resId) {
        if (saveBridge != null) {
            String message = ResourceUtils.getString2(resId);
            saveBridge.toast(message);
        }
    }

    public void setActivity(FragmentActivity activity) {
        // Must be called before initialize(); the reference is used for inflating views, building
        // dialogs and the ShareLauncher calls.
        this.activity = activity;
    }
}
