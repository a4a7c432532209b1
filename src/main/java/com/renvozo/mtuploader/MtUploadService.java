/*
 * Runs an Android bound service that takes upload commands from clients over a Messenger and
 * reports each upload's outcome to that client's own Messenger. ServiceHandler dispatches the
 * integer message codes: register or unregister a client, set the retry limit, start, stop or
 * forget an upload, enable backup targets, and apply global or logger settings. An upload enters
 * startUpload, which attaches a callback, fetches a token if the bean has none, and then doUpload
 * picks a target from the token's order list and hands the bean to a QiniuUploadManager instance.
 * Failures re-enter startUpload, either once to refresh the token or for retries bounded by
 * retryCount and the order list size. Terminal outcomes (messages 101, 104 and 105) send a message
 * and drop the bean from clientRegistry.
 */
package com.renvozo.mtuploader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.util.List;

import unnamed.ClientRegistry;
import unnamed.MtLogger;
import unnamed.MtTokenUtil;
import unnamed.QiniuUploadManager;
import unnamed.UploadCallback;
import unnamed.UploadErrorCallback;
import unnamed.UploadUtils;

/**
 * 上传服务
 */
public class MtUploadService extends Service {
    /**
     * Static, so it outlives any one service instance. It is replaced only by applyBundle when a
     * Bundle carries a GlobalConfig.
     */
    private static GlobalConfig globalConfig = new GlobalConfig.Builder().build();
    private final String TAG = "MtUploadService";
    /**
     * Overwritten by each createUploader call, so it holds only the uploader chosen for the most
     * recent bean. Each bean also keeps its own reference.
     */
    private UploadErrorCallback uploader;
    private final int uploadMode = 1;
    //管理客户端及其UploadBean
    private final ClientRegistry clientRegistry = new ClientRegistry();
    // 重试次数
    private int retryCount = 0;
    // 启用备用上传地址机制
    private boolean enableBackupUpload = false;

    /**
     * 目标：我们对expose暴露Messenger引用，以便客户端可以通过Messenger向Service发送命令。
     */
    private final Messenger messenger = new Messenger(new ServiceHandler());

    /**
     * 当创建服务时执行一次性设置程序(在调用onStartCommand()或onBind()之前)
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MtLogger.log(TAG, "onCreate");
    }

    /**
     * 目标：当客户端调用startService()时，系统会调用此方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MtLogger.log(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 目标：当服务被销毁时(由系统或者stopService()而主动停止服务)
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MtLogger.log(TAG, "onDestroy");
        clientRegistry.clear();
    }

    /**
     * 目标：客户端通过调用bindService向服务器发出绑定请求本回调方法。
     * 逻辑：应用Intent中的参数，返回Messenger.getBinder()，它会返回Mesenger中维护的IBinder接口
     */
    @Override
    public IBinder onBind(Intent intent) {
        MtLogger.log(TAG, "onBind");
        // getExtras may be null, and applyBundle then changes nothing.
        applyBundle(intent.getExtras());
        Message.obtain(null, 1, "sdf");
        return messenger.getBinder();
    }

    private void applyBundle(Bundle data) {
        if (data != null) {
            // A Bundle without this key leaves the current config in place. A new config applies
            // to every later reader, because the field is static.
            GlobalConfig globalConfig = (GlobalConfig) data.getSerializable("apply_global_params");
            if (globalConfig != null) {
                MtUploadService.globalConfig = globalConfig;
            }
            applyLoggerSettings(data);
        }
    }

    private void applyLoggerSettings(Bundle data) {
        // Defaulting to the current state means a Bundle without "logger_enable" leaves logging
        // unchanged.
        MtLogger.setEnabled(data.getBoolean("logger_enable", MtLogger.isEnabled()));
    }

    public static GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    /**
     * 开始上传：设置上传回调，没有token时先请求token再上传
     */
    public void startUpload(final MtUploadBean bean) {
        // Runs on every entry, including the recursive restarts from onUploadFailed, so each
        // attempt begins after the bean's record is forgotten.
        UploadUtils.forgetRecord(bean);
        // Each call installs a fresh callback on the same bean, so a restart replaces the callback
        // of the previous attempt.
        bean.setCallback(new UploadCallback() {
            @Override
            public void onUploadError(String uploadKey, int code, String message) {
                // Sends message 101 with the code and then removes the bean, which ends the upload
                // for the client.
                sendErrorCallbackWithCode(bean, code, message);
            }

            @Override
            public void onUploadStart(String uploadKey) {
                // The start is reported to the client as message 102.
                sendSuccessCallback(bean);
            }

            // Left empty. The service reports retries itself with message 106 in onUploadFailed.
            @Override
            public void onUploadRetry(String uploadKey, int failCode) {
            }

            @Override
            public void onUploadProgress(String uploadKey, int progress) {
                // Forwards the raw progress value as message 103.
                sendProgressCallback(bean, progress);
            }

            @Override
            public void onUploadSuccess(String uploadKey, String message) {
                // Success marks completion. Message 104 is sent and the bean is removed from its
                // client.
                sendCompleteCallback(bean, message);
            }

            @Override
            public void onUploadFailed(String uploadKey, int failCode, String message) {
                MtLogger.log(TAG, "onFail:" + uploadKey + " failCode:" + failCode + " message:" + message);
                MtTokenBean tokenBean = bean.getTokenBean();
                // Runs before any retry decision, using the token held at the time of failure.
                UploadUtils.handleTokenResult(failCode, bean, tokenBean);
                // Stays 0 when there is no token or no order list. With backup enabled, the retry
                // limit below is then max(1, 0) = 1.
                int retryListSize = 0;
                if (tokenBean != null) {
                    final List<String> orders = tokenBean.getOrder();
                    retryListSize = orders == null ? 0 : orders.size();
                }
                MtLogger.log(TAG, "mEnableBackupUpload:" + enableBackupUpload + " backupUploadCount:" + retryListSize);

                // An unauthorized failure takes precedence over the retryable check, whatever the
                // fail count.
                final boolean unauthorized = UploadUtils.isUnauthorized(failCode);
                if (unauthorized) {
                    MtLogger.log(TAG, "isTokenInvalidate auto restart");
                    //清空无效的token
                    bean.setTokenBean(null);
                    int tokenFailCount = bean.getGetTokenFailCount();
                    MtLogger.log(TAG, "getTokenFailCount " + tokenFailCount);
                    // Allows one token refresh per bean. The first unauthorized failure sets the
                    // count to 1 and restarts with a null token, which forces requestToken. A
                    // second unauthorized failure ends with message 105.
                    if (tokenFailCount < 1) {
                        bean.setGetTokenFailCount(++tokenFailCount);
                        //从头开始
                        startUpload(bean);
                    } else {
                        sendFailCallback(bean, failCode, message);
                    }
                } else if (UploadUtils.isRetryableError(failCode)
                        && bean.getFailCount() < (enableBackupUpload ? Math.max(1, retryListSize * retryCount) : retryCount)) {
                    // Reached only when the error is retryable and failCount is under the limit.
                    // With backup enabled the limit is max(1, orders × retryCount), so 2 orders
                    // and retryCount 3 allow 6 tries, and retryCount 0 still allows 1. Without
                    // backup the limit is retryCount, so the default 0 allows none.
                    MtLogger.log(TAG, "retry upload");
                    // The increment comes before the restart so that getCurrentType sees the new
                    // count and can move to the next target.
                    final int tryCount = bean.getFailCount() + 1;
                    bean.setFailCount(tryCount);
                    // Message 106 carries the attempt number, not an error code, under "keyCode".
                    sendRetryCallback(bean, tryCount);
                    startUpload(bean);
                } else {
                    // 如果不能重试或者重试次数达到，进入剩下的failCode判断逻辑
                    if (failCode == 701) {
                        MtLogger.log(TAG, "failed code 701, clearUploadRecord, retry upload");
                        // For code 701, the bean's stored record is deleted before message 105 is
                        // sent.
                        UploadUtils.deleteRecord(bean);
                    }
                    sendFailCallback(bean, failCode, message);
                }
            }
        });
        // A restart after a non-auth failure keeps the existing token and skips the request. After
        // an unauthorized failure the token was cleared, so a new one is fetched.
        if (bean.getTokenBean() == null) {
            MtTokenUtil.requestToken(bean, bean.getRequestTokenBean(), new MtTokenUtil.TokenCallback() {
                @Override
                public void onResult(int i, String message, MtTokenBean resultBean) {
                    // The token callback treats -1 as success. Any other value goes to
                    // onUploadError, which sends message 101 and removes the bean.
                    if (i == -1) {
                        bean.setTokenBean(resultBean);
                        doUpload(bean);
                    } else {
                        bean.getCallback().onUploadError(bean.getId(), i, message);
                    }
                }
            });
        } else {
            doUpload(bean);
        }
    }

    /**
     * 添加上传任务到相关clientId(某个activity或其他某上下文)对应的clientId队列中去
     */
    private void addUploadBean(MtUploadBean uploadBean) {
        // Beans are grouped under their clientId, so unregistering a client can stop all of its
        // uploads together.
        clientRegistry.addUploadBean(uploadBean.getClientId(), uploadBean);
    }

    /**
     * 从相关clientId(某个activity或其他某上下文)对应的clientId队列中移除
     */
    private void removeUploadBean(MtUploadBean uploadBean) {
        clientRegistry.removeUploadBean(uploadBean.getClientId(), uploadBean);
    }

    private void doUpload(final MtUploadBean bean) {
        // Must run before getCurrentTokenItem so that the bean's uploader matches the target type
        // chosen from the same failCount.
        createUploader(bean);
        MtTokenItem currentTokenItem = getCurrentTokenItem(bean);
        // If the type matches neither "qiniu" nor "mtyun", the token item is null and nothing is
        // uploaded or reported to the client.
        if (bean.getMtUploader() != null && currentTokenItem != null) {
            bean.getMtUploader().upload(bean, currentTokenItem.getKey(), currentTokenItem.getToken());
        }
    }

    /**
     * 停止上传
     */
    private void stopUploads(List<MtUploadBean> beans) {
        // Stopping only passes the beans to UploadUtils.addRecords. A null or empty list is just
        // logged.
        if (beans != null && beans.size() > 0) {
            MtLogger.log(TAG, "stopUpload:" + beans.size());
            UploadUtils.addRecords(beans);
        } else {
            MtLogger.log(TAG, "stopUpload: is empty");
        }
    }

    private void stopUpload(MtUploadBean bean) {
        MtLogger.log(TAG, "stopUpload:" + bean.getId());
        UploadUtils.addRecord(bean);
    }

    private void createUploader(MtUploadBean bean) {
        String current = getCurrentType(bean);
        // Both names are matched without regard to case and use QiniuUploadManager. They differ
        // only in which token item supplies the URL.
        if (current.equalsIgnoreCase("qiniu")) {
            uploader = QiniuUploadManager.getInstance(bean.getTokenBean().getQiniu().getUrl());
            bean.setMtUploader(uploader);
        } else if (current.equalsIgnoreCase("mtyun")) {
            uploader = QiniuUploadManager.getInstance(bean.getTokenBean().getMtyun().getUrl());
            bean.setMtUploader(uploader);
        }
    }

    private MtTokenItem getCurrentTokenItem(MtUploadBean bean) {
        String current = getCurrentType(bean);
        if (current.equalsIgnoreCase("qiniu")) {
            return bean.getTokenBean().getQiniu();
        } else if (current.equalsIgnoreCase("mtyun")) {
            return bean.getTokenBean().getMtyun();
        }
        return null;
    }

    /**
     * Picks index 0 until failCount exceeds retryCount, then index 1, clamped to the last index.
     * With order ["qiniu","mtyun"] and retryCount 2, fail counts 0 to 2 give "qiniu" and 3 or more
     * give "mtyun". A one-entry list always gives index 0. The token and a non-empty order list
     * must be present.
     */
    private String getCurrentType(MtUploadBean bean) {
        int failCount = 0;
        if (bean.getFailCount() > retryCount) {
            failCount = 1;
        }
        List<String> orders = bean.getTokenBean().getOrder();
        if (failCount >= orders.size()) {
            failCount = orders.size() - 1;
        }
        String current = bean.getTokenBean().getOrder().get(failCount);
        MtLogger.log(TAG, "getCurrentType " + current);
        return current;
    }

    private Messenger getClientMessenger(MtUploadBean uploadBean) {
        String clientId = uploadBean.getClientId();
        MtLogger.log(TAG, "getCMessenger:" + clientId);
        // Callers treat null as no registered client and skip the send, but the removal steps
        // after it still run.
        Messenger cMessenger = clientRegistry.getMessenger(clientId);
        return cMessenger;
    }

    /**
     * The bean is removed whether or not a client was found or the send succeeded. "message" is
     * left out when it is null or empty.
     */
    private void sendErrorCallbackWithCode(MtUploadBean uploadBean, int keyCode, String message) {
        Messenger cMessenger = getClientMessenger(uploadBean);
        if (cMessenger != null) {
            try {
                Message msg = Message.obtain(null, 101);
                Bundle data = new Bundle();
                putUploadInfo(data, uploadBean);
                data.putInt("keyCode", keyCode);
                if (!TextUtils.isEmpty(message)) {
                    data.putString("message", message);
                }
                msg.setData(data);
                // Throws RemoteException when the client's process is gone. The exception is
                // printed and the method continues to the removal.
                cMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        removeUploadBean(uploadBean);
    }

    /**
     * Message 102 carries only the upload identifiers.
     */
    private void sendSuccessCallback(MtUploadBean uploadBean) {
        Messenger cMessenger = getClientMessenger(uploadBean);
        if (cMessenger != null) {
            try {
                Message msg = Message.obtain(null, 102);
                Bundle data = new Bundle();
                putUploadInfo(data, uploadBean);
                msg.setData(data);
                cMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendProgressCallback(MtUploadBean uploadBean, int progress) {
        MtLogger.log(TAG, "sendProgressCallback:" + progress);
        Messenger cMessenger = getClientMessenger(uploadBean);
        if (cMessenger != null) {
            try {
                Message msg = Message.obtain(null, 103);
                Bundle data = new Bundle();
                putUploadInfo(data, uploadBean);
                data.putInt("progress", progress);
                msg.setData(data);
                cMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRetryCallback(MtUploadBean uploadBean, int tryCount) {
        Messenger cMessenger = getClientMessenger(uploadBean);
        if (cMessenger != null) {
            try {
                // Unlike the other senders, this one leaves the bean registered because the upload
                // continues.
                Message msg = Message.obtain(null, 106);
                Bundle data = new Bundle();
                putUploadInfo(data, uploadBean);
                data.putInt("keyCode", tryCount);
                msg.setData(data);
                cMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendCompleteCallback(MtUploadBean uploadBean, String message) {
        Messenger cMessenger = getClientMessenger(uploadBean);
        if (cMessenger != null) {
            try {
                Message msg = Message.obtain(null, 104);
                Bundle data = new Bundle();
                putUploadInfo(data, uploadBean);
                // Put even when it is null, unlike sendErrorCallbackWithCode, which skips empty
                // messages.
                data.putString("message", message);
                msg.setData(data);
                cMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        removeUploadBean(uploadBean);
    }

    private void sendFailCallback(MtUploadBean uploadBean, int failCode, String message) {
        Messenger cMessenger = getClientMessenger(uploadBean);
        if (cMessenger != null) {
            try {
                // The final failure message. The bean is removed after it is sent.
                Message msg = Message.obtain(null, 105);
                Bundle data = new Bundle();
                putUploadInfo(data, uploadBean);
                data.putInt("keyCode", failCode);
                data.putString("message", message);
                msg.setData(data);
                cMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        removeUploadBean(uploadBean);
    }

    /**
     * Every outgoing message carries both identifiers so that the client can match it to its
     * upload.
     */
    private void putUploadInfo(Bundle data, MtUploadBean uploadBean) {
        data.putString("uploadKey", uploadBean.getUploadKey());
        data.putString("uploadId", uploadBean.getId());
    }

    /**
     * 处理来自客户端的消息
     */
    class ServiceHandler extends Handler {
        private ServiceHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            /*
             * 目标:接受来自客户端的消息,进行消息处理
             */
            MtLogger.log(TAG, "msg:" + msg.what);
            switch (msg.what) {
                case 1:
                    // 1、注册客户端
                    Messenger client = msg.replyTo;
                    // The class loader must be set before reading Parcelable MtUploadBean values
                    // from a Bundle that came from another process.
                    Bundle clientData = msg.getData();
                    clientData.setClassLoader(this.getClass().getClassLoader());
                    // Only the presence of "keyCode" matters, not its value. Nothing in this
                    // service switches the test environment back off.
                    if (clientData.containsKey("keyCode")) {
                        MtTokenUtil.setTestEnvironment(true);
                    }
                    if (clientData.containsKey("clearRecord")) {
                        UploadUtils.deleteRecords(clientData.<MtUploadBean>getParcelableArrayList("clearRecord"));
                    }
                    String newClientId = clientData.getString("uploadClientId");
                    // The client's replyTo Messenger becomes the target for every callback to
                    // beans with this clientId.
                    clientRegistry.registerClient(newClientId, client);
                    break;
                case 2:
                    // 2、解注册客户端
                    MtLogger.log(TAG, "FROM_CLIENT_MSG_UNREGISTER_CLIENT");
                    Bundle rData = msg.getData();
                    final String rClientId = rData.getString("uploadClientId");
                    // The beans are fetched before unregisterClient so that they can still be
                    // recorded as stopped.
                    final List<MtUploadBean> uploadBeans = clientRegistry.getUploadBeans(rClientId);
                    stopUploads(uploadBeans);
                    clientRegistry.unregisterClient(rClientId);
                    MtLogger.log(TAG, "unregister clientId:" + rClientId);
                    break;
                // retryCount comes from arg1 and is service-wide. Running uploads read the new
                // value at their next failure, both in the retry limit and in getCurrentType.
                case 3:
                    // 3、更新重试次数
                    retryCount = msg.arg1;
                    MtLogger.log(TAG, "get retry count " + retryCount);
                    break;
                case 4:
                    // 4、新增上传
                    Bundle uploadData = msg.getData();
                    uploadData.setClassLoader(this.getClass().getClassLoader());
                    MtUploadBean uploadBean = uploadData.getParcelable("uploadBean");
                    String cId = uploadBean.getClientId();
                    MtLogger.log(TAG, "FROM_CLIENT_MSG_NEW_UPLOAD uploadId " + uploadBean.getFile() + " clientId:" + cId);
                    // The bean is added before startUpload, so a callback that fires during
                    // startUpload removes a bean that is already registered.
                    addUploadBean(uploadBean);
                    startUpload(uploadBean);
                    break;
                case 5:
                    // 5、停止上传
                    Bundle stopData = msg.getData();
                    stopData.setClassLoader(this.getClass().getClassLoader());
                    MtUploadBean stopBean = stopData.getParcelable("uploadBean");
                    // Stopping a single upload only records the bean through
                    // UploadUtils.addRecord.
                    stopUpload(stopBean);
                    break;
                case 6:
                    // 6、清除记录
                    Bundle recordData = msg.getData();
                    recordData.setClassLoader(this.getClass().getClassLoader());
                    final MtUploadBean cancelBean = recordData.getParcelable("uploadBean");
                    UploadUtils.deleteRecord(cancelBean);
                    break;
                // A one-way switch: nothing in this service sets enableBackupUpload back to false.
                case 8:
                    // 8、启用备用地址
                    enableBackupUpload = true;
                    break;
                // Uses the same path as onBind, so a GlobalConfig or logger flag can also be
                // updated after binding.
                case 9:
                    // 9、更新全局参数设置
                    applyBundle(msg.getData());
                    break;
                case 10:
                    // 10.修改log开关
                    Bundle data = msg.getData();
                    // Unlike case 9, this case checks for a null Bundle before applying the logger
                    // setting.
                    if (data != null) {
                        applyLoggerSettings(data);
                    }
                    break;
                default:
                    // Unknown codes fall through to Handler's default handling.
                    super.handleMessage(msg);
            }
        }
    }

}
