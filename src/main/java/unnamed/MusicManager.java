/*
 * Keeps a bundled set of offline music entries matched against a local database and a music folder
 * on storage, and merges in an online list when the network allows. initMusic checks every bundled
 * entry against the database. If any entry is invalid or absent, it wipes the rows and the folder,
 * copies and unzips a zip from the app assets, inserts the bundled entries and posts an event.
 * fetchOnlineData replaces the non-offline rows with a fresh server list, gated by
 * lastRequestTime, which initMusic and a failed request both reset to zero.
 */
package unnamed;

import android.os.SystemClock;

import com.renvozo.partynow.framework.model.bean.MusicBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import org.greenrobot.eventbus.EventBus;

/*
 1.删除非离线音乐，插入所有的音乐
 2.请求列表没有更新，不要处理掉列表
 */
public class MusicManager {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MusicManager instance;

    /**
     * Fills the static bundled list with ten fixed entries: five names, each appearing once with
     * the fourth argument 1 and once with 2, each with its own numeric id and a local image name.
     */
    private MusicManager() {
        musicBeans.add(new MusicBean("S1", 1803081648, "",1, "4E4E3E69B224AEEA96A0FB07E05C394C", "S1-muisc-local.png"));
        musicBeans.add(new MusicBean("S2", 1803081649, "",1, "E89B2471A58F8635E00252B1F6E97DDD", "S2-muisc-local.png"));
        musicBeans.add(new MusicBean("S3", 1803081650, "",1, "E08FFA700C93C84C60561F87B1EA1746", "S3-muisc-local.png"));
        musicBeans.add(new MusicBean("S4", 1803081651, "",1, "AACE142810DE8654231D42C980914988", "S4-muisc-local.png"));
        musicBeans.add(new MusicBean("S5", 1803081652, "",1, "AC04A22F09757ABCBCC418B845EC7377", "S5-muisc-local.png"));
        musicBeans.add(new MusicBean("S1", 1803081653, "",2, "D64CA23154CBF54CDD867E75A7B521A4", "S1-muisc-local.png"));
        musicBeans.add(new MusicBean("S2", 1803081654, "",2, "5C6C0CFE6B52F909993E3A95E2969FF4", "S2-muisc-local.png"));
        musicBeans.add(new MusicBean("S3", 1803081655, "",2, "9ABF153E6BA9BD8F6C660338A4E3A6CF", "S3-muisc-local.png"));
        musicBeans.add(new MusicBean("S4", 1803081656, "",2, "5623268881D2FC3E8F5930503EE9C78F", "S4-muisc-local.png"));
        musicBeans.add(new MusicBean("S5", 1803081657, "",2, "BD3ED5C00F71A64BE655620115599607", "S5-muisc-local.png"));
    }

    /**
     * The unsynchronized read serves the common case, and the second read inside the lock stops
     * two threads that both saw null from each building an instance.
     */
    public static MusicManager getInstance() {
        MusicManager localReference = instance;
        if (localReference == null) {
            synchronized (MusicManager.class) {
                localReference = instance;
                if (localReference == null) {
                    localReference = new MusicManager();
                    instance = localReference;
                }
            }
        }
        return localReference;
    }

    /**
     * Set while copyAndUnzip runs, so a second call during the copy returns false instead of
     * working on the same zip.
     */
    private AtomicBoolean copying = new AtomicBoolean();

    /**
     * Uptime in milliseconds of the last online request; zero means none is on record, and
     * canRequestOnline then lets the next one through.
     */
    private AtomicLong lastRequestTime = new AtomicLong();

    private static final List<MusicBean> musicBeans = new ArrayList<>();

    /**
     * Rebuilds only when isMusicReady finds a gap. Rows are deleted and the folder emptied before
     * extraction, and the entries are inserted only after the files exist. On copy or unzip
     * failure the rows are not reinserted and no event is posted.
     */
    public void initMusic() {
        if (!isMusicReady()) {
            MusicDbHelper.deleteAll2();
            lastRequestTime.set(0);
            String musicDir = PathUtils.getMusicMaterialPathByNet(false);
            FileUtils3.deleteFileOrDir(new File(musicDir), true);
            if (copyAndUnzip()) {
                MusicDbHelper.insertAll(musicBeans);
                EventBus.getDefault().post(ModeOption.createOne());
            } else {
                PartyLog.debug("MusicManager", "初始化失败:拷贝解压失败.");
            }
        }
    }

    public static void init() {
        getInstance().initMusic();
    }

    /**
     * Returns false as soon as one bundled entry is invalid or has no database row, so a single
     * gap triggers a full rebuild; an empty list counts as ready.
     */
    private boolean isMusicReady() {
        if (musicBeans == null || musicBeans.size() == 0) {
            return true;
        }
        for (MusicBean assetBean : musicBeans) {
            boolean isLocalMusicExist = MusicDbHelper.isLocalMusicExist(assetBean.getMusic_id());
            if (!assetBean.isValid() || !isLocalMusicExist) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies music.zip from assets to the material path and unzips it into the offline music
     * folder. The zip is deleted only when the unzip succeeded, so a failed unzip leaves it in
     * place. Returns true only when both steps succeed.
     */
    public boolean copyAndUnzip() {
        if (copying.get()) {
            return false;
        }

        copying.set(true);
        String filePath = PathUtils.getMusicMaterialPath("music.zip");
        boolean copySuccess = FileUtils3.copyAsset(BaseApplication.getInstance2(), "music.zip", filePath);
        boolean success = false;
        if (copySuccess) {
            PartyLog.debug("MusicManager", "拷贝成功,开始解压...");
            success = ZipExtractor.unzip(filePath, PathUtils.getMusicMaterialPathByNet(false));
            PartyLog.debug("MusicManager", "解压" + (success ? "成功" : "失败"));
            if (success) {
                // 拷贝解压成功，清除临时文件
                boolean deleted = FileUtils3.deleteFile(filePath);
                PartyLog.debug("MusicManager", "清除临时文件" + (deleted ? "成功" : "失败"));
            }

        } else {
            PartyLog.debug("MusicManager", "拷贝失败.");
        }
        copying.set(false);
        return success;
    }

    public boolean isCopying() {
        return copying.get();
    }

    /**
     * Refuses only when a request is on record and current uptime is below it. For example,
     * last=5000 and now=3000 gives timeDiff=-2000 and false; with last=0 it returns true.
     */
    public boolean canRequestOnline() {
        long lastRequest = lastRequestTime.get();
        long timeDiff = SystemClock.uptimeMillis() - lastRequest;
        if (timeDiff < 0 && lastRequest > 0) {
            PartyLog.debug("MusicManager", "getOnlineData too frequently " + "time diff=" + timeDiff + " last=" + lastRequest);
            return false;
        }
        return true;
    }

    /**
     * The time is stamped before the network call. A null result leaves the database untouched and
     * zeroes the stamp so the next call can run at once. Otherwise every non-offline row is
     * replaced by the new list, each entry is marked online, and an event is posted.
     */
    public void fetchOnlineData() {
        if (!canRequestOnline()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            PartyLog.debug("MusicManager", "Network not working.");
            return;
        }
        lastRequestTime.set(SystemClock.uptimeMillis());
        List<MusicBean> onlineMusicBeans = new MusicListRequest().getMusicList();
        if (onlineMusicBeans != null) {
            MusicDbHelper.deleteNonOffline();
            for (MusicBean bean : onlineMusicBeans) {
                bean.setIsOffline(false);
            }
            MusicDbHelper.insertAll(onlineMusicBeans);
            EventBus.getDefault().post(ModeOption.createZero());
        } else {
            lastRequestTime.set(0);
        }
    }

    public void resetRequestTime() {
        lastRequestTime.set(0);
    }
}
