/*
 * Client-side front end for MtUploadService. It validates upload requests, binds to the service on
 * first use, exchanges Messenger messages with it, and turns the service's replies into
 * UploadCallback calls on the main thread. All shared state, meaning the Messenger, the waiting
 * and in-flight bean lists and the pending clear records, is guarded by lock. Uploads that arrive
 * before binding completes wait in cacheUploadList. onServiceConnected sends a registration
 * message, then replays any stored concurrency or cancel request and the waiting uploads.
 * In-flight beans stay in uploadingList until UploadHandler sees a terminal reply, or until the
 * service disconnects, which fails every pending upload.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renvozo.mtuploader.GlobalConfig;
import com.renvozo.mtuploader.MtUploadService;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MtUploader {
    /**
     * Guards messenger, cacheUploadList, uploadingList and clearRecordList; the helpers that touch
     * these lists expect the caller to hold it.
     */
    private static final Object lock = new Object();
    /**
     * Uploads accepted while no service is bound; onServiceConnected drains and clears this list.
     */
    private static final List<MtUploadBean> cacheUploadList = new ArrayList<>();
    private static Messenger messenger = null;
    /**
     * Uploads sent to the service and not yet finished; UploadHandler looks beans up here by
     * upload key and id.
     */
    private static final List<MtUploadBean> uploadingList = new ArrayList<>();
    /**
     * Sent only inside the registration message, then cleared.
     */
    private static final ArrayList<MtUploadBean> clearRecordList = new ArrayList<>();
    private static volatile boolean needCancelAll = false;
    private static volatile String defaultUploadKey = null;
    private static volatile boolean keyCodeEnabled = false;
    private static GlobalConfig globalConfig = new GlobalConfig.Builder().build();
    private static UploadClientId clientIdProvider = new UploadClientId.Builder("main").build();
    /**
     * Service replies are handled on the main looper, so every UploadCallback call they trigger
     * runs on the main thread.
     */
    private static final Messenger replyMessenger = new Messenger(new UploadHandler(Looper.getMainLooper()));
    /**
     * Zero means setConcurrency was never called with a positive value; onServiceConnected resends
     * only a positive limit.
     */
    private static volatile int concurrencyLimit = 0;
    /**
     * Stays true between bindService and the connection callback, so concurrent upload calls start
     * only one bind.
     */
    private static volatile boolean startingServer = false;
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MtLogger.info("MtUpload", "onServiceConnected");
            // Running everything under lock means a racing upload() either lands in
            // cacheUploadList before it is drained, or sees the new messenger and sends directly.
            synchronized (lock) {
                messenger = new Messenger(service);
                try {
                    // The registration message (what=1) is sent before anything else. It carries
                    // the default upload key, the client id, the optional keyCode flag and any
                    // pending clear records, and is followed by concurrency, cancel and the queued
                    // uploads, in that order.
                    Message msg = Message.obtain(null, 1);
                    msg.replyTo = replyMessenger;
                    Bundle bundle = new Bundle();
                    bundle.putString("message", defaultUploadKey);
                    putClientId(bundle);
                    if (keyCodeEnabled) {
                        bundle.putInt("keyCode", 1);
                    }
                    if (!clearRecordList.isEmpty()) {
                        bundle.putParcelableArrayList("clearRecord", clearRecordList);
                    }
                    msg.setData(bundle);
                    messenger.send(msg);
                    // If the send throws RemoteException, execution skips this clear, so the clear
                    // records and cached uploads are kept for a later connection.
                    if (!clearRecordList.isEmpty()) {
                        clearRecordList.clear();
                    }
                    if (concurrencyLimit > 0) {
                        updateConcurrency();
                    }
                    if (needCancelAll) {
                        cancelAllUploads();
                    }
                    if (!cacheUploadList.isEmpty()) {
                        MtLogger.info("MtUpload", "mCacheUpload size:" + cacheUploadList.size());
                        // doUpload moves each waiting bean into uploadingList and sends it; a bean
                        // already in flight is failed with -101 instead.
                        for (int i = 0; i < cacheUploadList.size(); i++) {
                            doUpload(cacheUploadList.get(i));
                        }
                        cacheUploadList.clear();
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Cleared even when a send failed, so a later upload() is not left waiting on a
                // bind that already finished.
                startingServer = false;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Pending beans are collected under lock but reported after it is released, so user
            // callbacks never run while lock is held.
            List<MtUploadBean> needNotifyFailed = null;
            synchronized (lock) {
                messenger = null;
                startingServer = false;
                MtLogger.info("MtUpload", "onServiceDisconnected threadName:" + Thread.currentThread().getName());
                // collectPending copies both lists into a new list, so clearing the originals next
                // does not empty what gets reported; in-flight beans come first, then waiting
                // ones.
                needNotifyFailed = collectPending();
                if (needNotifyFailed.isEmpty()) {
                    MtLogger.info("MtUpload", "needNotifyFailed is empty");
                    return;
                }
                clearAllLists();
            }
            for (MtUploadBean bean : needNotifyFailed) {
                if (bean != null) {
                    UploadCallback callback = bean.getCallback();
                    if (callback != null) {
                        // Every pending upload, whether in flight or still waiting, fails with
                        // -20001; none is resubmitted when the service reconnects.
                        callback.onUploadFailed(bean.getId(), -20001,
                                "upload server was disconnected!");
                    }
                }
            }
        }
    };

    /**
     * Sends the stored concurrencyLimit; this is a no-op while unbound, which is why
     * onServiceConnected calls it again after binding.
     */
    static void updateConcurrency() {
        sendConcurrencyMessage();
    }

    static void cancelAllUploads() {
        sendCancelMessage();
    }

    static void clearAllLists() {
        clearLists();
    }

    /**
     * Used when a bean has no upload key of its own, and sent to the service in the registration
     * message.
     */
    @Deprecated
    public static void setDefaultUploadKey(String uploadKey) {
        defaultUploadKey = uploadKey;
    }

    /**
     * not recommended ,deprecated
     */
    @Deprecated
    public static void enableKeyCode() {
        // Read only when the connection is made, so enabling it while already bound takes effect
        // only on the next bind.
        keyCodeEnabled = true;
    }

    private static void putClientId(Bundle bundle) {
        bundle.putString("uploadClientId", getClientId());
    }

    /**
     * Built from clientIdProvider on each call; upload() stamps it on every bean, and the
     * registration message sends it to the service.
     */
    private static String getClientId() {
        return clientIdProvider.build();
    }

    /**
     * Rejections here call the callback synchronously on the caller's thread, unlike service
     * replies; a bean with no callback is dropped with only a log line.
     */
    public static void upload(MtUploadBean uploadBean) {
        if (uploadBean.getCallback() == null) {
            MtLogger.info("MtUpload", "MtUploadCallback is null");
            return;
        }
        if (TextUtils.isEmpty(uploadBean.getFile())) {
            uploadBean.getCallback()
                    .onUploadFailed(null, -20002, "file path is null");
            return;
        }

        if (TextUtils.isEmpty(uploadBean.getUploadKey())) {
            MtLogger.info("MtUpload", "Use the global default upload key");
            if (TextUtils.isEmpty(defaultUploadKey)) {
                uploadBean.getCallback()
                        .onUploadFailed(null, -20002, "default uploadKey is null");
                return;
            }
            uploadBean.setUploadKey(defaultUploadKey);
        }

        uploadBean.setClientId(getClientId());

        // Example: a bean for "/sdcard/a.jpg" with no id gets the id "/sdcard/a.jpg", so two
        // id-less uploads of the same file with the same key match each other in findUploading.
        if (TextUtils.isEmpty(uploadBean.getId())) {
            String fileId = uploadBean.getFile();
            MtLogger.info("MtUpload", "id is empty, set file id:" + fileId);
            uploadBean.setId(fileId);
        }

        synchronized (lock) {
            if (messenger == null) {
                MtLogger.info("MtUpload", "mMessenger is null mStartingServer:" + startingServer);
                // A duplicate waiting upload is rejected with -101, but the bind below still
                // starts if none is in progress.
                if (!cacheUploadList.contains(uploadBean)) {
                    MtLogger.info("MtUpload", "add cache upload");
                    cacheUploadList.add(uploadBean);
                } else {
                    MtLogger.info("MtUpload", "upload is in cache");
                    UploadCallback callback = uploadBean.getCallback();
                    if (callback != null) callback
                            .onUploadFailed(uploadBean.getId(), -101,
                                    "file " + uploadBean.getId() + " is already uploading");
                }
                if (!startingServer) {
                    startingServer = true;
                    // The global config and logger flag travel in the bind intent; changes made
                    // while bound are sent as messages 9 and 10 instead.
                    Intent intent = new Intent(MainApplication.getInstance(), MtUploadService.class);
                    intent.putExtra("apply_global_params", globalConfig);
                    intent.putExtra("logger_enable", MtLogger.isEnabled());
                    MainApplication.getInstance()
                            .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                MtLogger.info("MtUpload", "do upload");
                doUpload(uploadBean);
            }
        }
    }

    /**
     * The caller must hold lock. Duplicates are decided by uploadingList.contains, which uses
     * MtUploadBean's equals.
     */
    private static void doUpload(MtUploadBean uploadBean) {
        boolean isFileExist = uploadingList.contains(uploadBean);
        MtLogger.info("MtUpload", "doUpload isFileExist " + isFileExist);
        if (isFileExist) {
            uploadBean.getCallback()
                    .onUploadFailed(uploadBean.getId(), -101,
                            "file " + uploadBean.getId() + " is already uploading");
        } else {
            uploadingList.add(uploadBean);
            sendUploadMessage(uploadBean);
        }
    }

    /**
     * Used for terminal replies, so a finished upload's key and id are free to be uploaded again;
     * returns null when nothing matches, and then no callback fires.
     */
    private static MtUploadBean removeUploading(String uploadKey, String uploadId) {
        MtUploadBean bean = null;
        synchronized (lock) {
            bean = findUploading(uploadKey, uploadId);
            if (bean != null) {
                uploadingList.remove(bean);
            }
        }
        return bean;
    }

    /**
     * Matches on both upload key and id. upload() ensures both are non-empty before a bean can
     * enter the list, so the equals calls never see a null receiver.
     */
    private static MtUploadBean findUploading(String uploadKey, String uploadId) {
        MtUploadBean bean = null;
        synchronized (lock) {
            for (int i = 0; i < uploadingList.size(); i++) {
                bean = uploadingList.get(i);
                if (bean.getUploadKey().equals(uploadKey) && bean.getId().equals(uploadId)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Example: setConcurrency(3) while unbound stores 3 and sends nothing, and onServiceConnected
     * sends it later. A second setConcurrency(3), or any value of zero or less, is ignored.
     */
    public static void setConcurrency(int concurrency) {
        synchronized (lock) {
            if (concurrency <= 0 || MtUploader.concurrencyLimit == concurrency) {
                return;
            }
            MtUploader.concurrencyLimit = concurrency;
            sendConcurrencyMessage();
        }
    }

    @Deprecated
    public static void setGlobalConfig(GlobalConfig globalConfig) {
        synchronized (lock) {
            MtUploader.globalConfig = globalConfig;
            if (messenger != null) {
                try {
                    Message msg = Message.obtain(null, 9);
                    msg.replyTo = replyMessenger;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("apply_global_params", globalConfig);
                    msg.setData(bundle);
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Deprecated
    public static void setLoggerEnable(boolean enabled) {
        synchronized (lock) {
            MtLogger.setEnabled(enabled);
            if (messenger != null) {
                try {
                    Message msg = Message.obtain(null, 10);
                    msg.replyTo = replyMessenger;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("logger_enable", enabled);
                    msg.setData(bundle);
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like the other send helpers, this does nothing while messenger is null, and a
     * RemoteException is only printed.
     */
    private static void sendCancelMessage() {
        if (messenger != null) {
            try {
                Message msg = Message.obtain(null, 8);
                msg.replyTo = replyMessenger;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendUploadMessage(MtUploadBean uploadBean) {
        if (messenger != null) {
            try {
                MtLogger.info("MtUpload", "send doUpload Message " + uploadBean.getFile());
                Message msg = Message.obtain(null, 4);
                msg.replyTo = replyMessenger;
                Bundle bundle = new Bundle();
                bundle.putParcelable("uploadBean", uploadBean);
                msg.setData(bundle);
                messenger.send(msg);
            } catch (RemoteException e) {
                MtLogger.error("MtUpload", e);
            }
        }
    }

    private static void sendConcurrencyMessage() {
        if (messenger != null) {
            try {
                // The limit is placed in both arg1 and arg2 of message 3, with no bundle.
                Message msg = Message
                        .obtain(null, 3, concurrencyLimit, concurrencyLimit);
                msg.replyTo = replyMessenger;
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller must hold lock; returns a new list, which is empty when nothing is pending.
     */
    private static List<MtUploadBean> collectPending() {
        List<MtUploadBean> result = new LinkedList<>();
        if (!uploadingList.isEmpty()) {
            MtLogger.info("MtUpload", "mUploadingList is not empty");
            result.addAll(uploadingList);
        }
        if (!cacheUploadList.isEmpty()) {
            MtLogger.info("MtUpload", "mCacheUpload is not empty");
            result.addAll(cacheUploadList);
        }
        return result;
    }

    private static void clearLists() {
        uploadingList.clear();
        cacheUploadList.clear();
    }

    static class UploadHandler extends Handler {
        public UploadHandler() {
        }

        public UploadHandler(Looper mainLooper) {
            super(mainLooper);
        }

        /**
         * Terminal replies 101, 104 and 105 remove the bean via removeUploading, while 102, 103
         * and 106 only look it up, so the bean stays tracked. Replies for an unknown key and id
         * pair are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            MtLogger.info("MtUpload", "msg:" + msg.what);
            MtUploadBean bean = null;
            switch (msg.what) {
                case 101:

                    Bundle data1 = msg.getData();
                    String uploadKey1 = data1.getString("uploadKey");
                    String uploadId1 = data1.getString("uploadId");
                    // Bundle.getInt returns 0 when keyCode is absent, so a missing code reaches
                    // onUploadError as 0.
                    int keyCode = data1.getInt("keyCode");
                    String errorMsg = null;
                    if (data1.containsKey("message")) {
                        errorMsg = data1.getString("message");
                    }
                    bean = removeUploading(uploadKey1, uploadId1);
                    if (bean != null) {
                        bean.getCallback().onUploadError(uploadId1, keyCode, errorMsg);
                    }
                    break;

                case 102:
                    Bundle data2 = msg.getData();
                    String uploadKey2 = data2.getString("uploadKey");
                    String uploadId2 = data2.getString("uploadId");
                    bean = findUploading(uploadKey2, uploadId2);
                    if (bean != null) {
                        bean.getCallback().onUploadStart(uploadId2);
                    }
                    break;

                case 103:
                    Bundle data3 = msg.getData();
                    String uploadId3 = data3.getString("uploadId");
                    int progress = data3.getInt("progress");
                    bean = findUploading(data3.getString("uploadKey"), uploadId3);
                    if (bean != null) {
                        bean.getCallback().onUploadProgress(uploadId3, progress);
                    }
                    break;

                case 104:
                    Bundle data4 = msg.getData();
                    String uploadId4 = data4.getString("uploadId");
                    // The service's "message" string is passed on as the success message.
                    String error = data4.getString("message");
                    bean = removeUploading(data4.getString("uploadKey"), uploadId4);
                    if (bean != null) {
                        bean.getCallback().onUploadSuccess(uploadId4, error);
                    }
                    break;

                case 105:
                    Bundle data5 = msg.getData();
                    String uploadId5 = data5.getString("uploadId");
                    int errorCode = data5.getInt("keyCode");
                    String error1 = data5.getString("message");
                    bean = removeUploading(data5.getString("uploadKey"), uploadId5);
                    if (bean != null) {
                        bean.getCallback().onUploadFailed(uploadId5, errorCode, error1);
                    }
                    break;

                case 106:
                    Bundle data6 = msg.getData();
                    String uploadId6 = data6.getString("uploadId");
                    int errorCode1 = data6.getInt("keyCode");
                    bean = findUploading(data6.getString("uploadKey"), uploadId6);
                    if (bean != null) {
                        bean.getCallback().onUploadRetry(uploadId6, errorCode1);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
