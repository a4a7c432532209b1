/*
 * Prepares the bundled offline sticker, merges server stickers into the local database, and looks
 * up an address for the device location on request. initStickersAsync checks the bundled entry
 * against the database. If the entry is missing or invalid, it deletes the offline rows and
 * folder, copies and unzips a zip from assets, inserts the bundled list and posts an event.
 * fetchOnlineData hands the server list to syncStickers and posts an event whenever the network is
 * up. requestLocation builds a location manager once and routes its result through a weakly held
 * listener, storing the looked-up address in stickerAddr.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.network.api.StickerAddrBean;
import com.renvozo.partynow.framework.utils.locate.LocationBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * 负责线上和线下贴纸初始化
 */
public class StickerManager {
    public static final String TAG = StickerManager.class.getSimpleName();
    private LocationManager locationManager;
    private StickerLocationListener locationListener;
    private StickerAddrBean stickerAddr;
    private static StickerManager instance;
    private List<StickerBean> stickerList = new ArrayList<>();
    /**
     * True while copyAndUnzip runs; a call made during that time returns false at once.
     */
    private boolean isChecking;

    private StickerManager() {
        // The one bundled sticker, which areStickersReady checks against the database on each
        // init.
        StickerBean bean = new StickerBean(18415, true, true, "1004", "thumbnail_1004.png", 1, 0);
        stickerList.add(bean);
    }

    public static StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public static void initStickers() {
        getInstance().initStickersAsync();
    }

    /**
     * 判断是否需要进行初始化线下贴纸操作
     * 检查每个线下贴纸是不是有效的，同时贴纸文件是不是存在
     */
    boolean areStickersReady() {
        // An empty list counts as ready. Otherwise one sticker that is missing from the database
        // or invalid triggers a full re-copy.
        if (stickerList != null && stickerList.size() > 0) {
            for (StickerBean bean : stickerList) {
                boolean isExist = StickerDbHelper.exists(bean);
                boolean isValid = bean.isValid();
                if (!isExist || !isValid) {
                    return false;
                }
            }
        }
        return true;
    }

    public void initStickersAsync() {
        if (!areStickersReady()) {
            // The event is posted only after both the files and the rows are in place.
            if (copyStickersAndSave()) {
                EventBus.getDefault().post(ModeChoice.createOne());
            } else {
                PartyLog.debug(TAG, "初始化失败:拷贝解压失败.");
            }
        }
    }

    public boolean copyStickersAndSave() {
        // Offline rows and the offline folder are removed before copying. On failure the old rows
        // are not restored and false is returned.
        StickerDbHelper.deleteOfflineStickers();
        String stickersDir = PathUtils.getStickerMaterialPathByNet(false);
        FileUtils3.deleteFileOrDir(new File(stickersDir), true);
        boolean ret = copyAndUnzip();
        if (ret) {
            StickerDbHelper.insertAll(stickerList);
        }
        return ret;
    }

    /**
     * 从asset中线下贴纸转移到SD卡
     */
    private boolean copyAndUnzip() {
        // Copies the zip from assets and unzips it into the offline sticker folder. The zip is
        // deleted only after a successful unzip, and the method returns true only when both steps
        // succeed.
        if (isChecking) {
            return false;
        }
        isChecking = true;
        String stickerZipPath = PathUtils.getStickerMaterialPath("sticker_meterial.zip");
        boolean isSuccess = FileUtils3.copyAsset(BaseApplication.getInstance2(), "sticker_meterial.zip", stickerZipPath);
        boolean success = false;
        if (isSuccess) {
            PartyLog.debug(TAG, "拷贝成功,开始解压...");
            success = ZipExtractor.unzip(stickerZipPath, PathUtils.getStickerMaterialPathByNet(false));
            PartyLog.debug(TAG, "解压" + (success ? "成功" : "失败"));
            if (success) {
                //拷贝解压成功，清除临时文件
                boolean isDeleted = FileUtils3.deleteFile(stickerZipPath);
                PartyLog.debug(TAG, "清除临时文件" + (isDeleted ? "成功" : "失败"));
            }
        } else {
            PartyLog.debug(TAG, "拷贝失败.");
        }
        isChecking = false;
        return success;
    }

    public void fetchOnlineData() {
        // There is no request time check here. The event is posted even when the server list is
        // null, in which case the database is left as it was.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            List<StickerBean> onlineStickerBeans = new PasterListRequest().getPasterList();
            if (onlineStickerBeans != null){
                for (StickerBean bean : onlineStickerBeans) {
                    bean.setIsOffline(false);
                }
                StickerDbHelper.syncStickers(onlineStickerBeans);
            }
            EventBus.getDefault().post(ModeChoice.createZero());
        } else {
            PartyLog.debug(TAG, "Network not working.");
        }
    }

    /**
     * The manager and callback are created once and reused. While a locate is in progress the call
     * returns before setting the listener, so the new caller gets no callback from that run.
     */
    public void requestLocation(StickerLocateListener stickerLocateListener) {
        PartyLog.debug(TAG, "sticker.requestLocation->");
        if (locationManager == null) {
            locationManager = new LocationManager.LocationOptionBuilder().build();
            locationListener = new StickerLocationListener();
            locationManager.setCallback(locationListener);
        }
        if (locationManager.isStarted()) {
            PartyLog.debug(TAG, "sticker.requestLocation->but now is Locating!");
            return;
        }
        locationListener.setListener(stickerLocateListener);
        boolean isExecLocateSuc = locationManager.start();
        PartyLog.debug(TAG, "sticker.requestLocation->isExecLocateSuc:" + isExecLocateSuc);
    }

    public StickerAddrBean getStickerAddr() {
        return stickerAddr;
    }

    class StickerLocationListener extends AbstractLocationCallback {

        /**
         * The callback does not keep the listener reachable; if the listener has been collected,
         * results are dropped.
         */
        private WeakReference<StickerLocateListener> listenerRef;

        public void setListener(StickerLocateListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onLocationReceived(final LocationBean location) {
            PartyLog.debug(TAG, "sticker.LocationListener->onSuccess!:" + location);
            if (listenerRef != null) {
                ThreadUtils.execute(new ThreadUtils.NamedRunnable("updateStickerLocateData") {
                    @Override
                    public void doWork() {
                        stickerAddr = new LocationRequest().getLocation(location.getLatitude(),
                                location.getLongitude());
                        StickerLocateListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onLocateSuccess(stickerAddr);
                        }
                    }
                });
            }
        }

        @Override
        public void onLocationError(int errorCode) {
            PartyLog.debug(TAG, "sticker.LocationListener->onError!:" + errorCode);
            if (listenerRef != null) {
                StickerLocateListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onLocateError();
                }
            }
        }
    }

    public interface StickerLocateListener {
        void onLocateSuccess(final StickerAddrBean addrBean);
        void onLocateError();
    }
}
