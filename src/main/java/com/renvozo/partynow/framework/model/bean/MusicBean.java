/*
 * Holds one music as a greenDAO row, plus screen state that is never stored: card open, balance,
 * and download progress and state. The constructors give three kinds of bean. The full one
 * rebuilds a stored or server row. The bundled one sets isOffline true and reuses the number as
 * the name. The placeholder one sets a nonzero coverRes, which isFakeMusic detects. getMusicPath
 * and getDisplayCoverUrl both pick their folder by isOffline(), and isValid checks that the music
 * file exists at that path.
 */
package com.renvozo.partynow.framework.model.bean;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.File;

import unnamed.AppUtils;
import unnamed.PathUtils;
import unnamed.ResourceUtils;

/**
 * A background music of the record-finish cards, as the server lists it and as the table keeps
 * it. Duration type 1 is short, 2 long. The file is named by its md5, under the offline (bundled)
 * or online music folder.
 */
@Entity
public class MusicBean extends BaseBean {
    /**
     * Null until inserted; greenDAO's autoincrement then fills it, so a new bean must keep it
     * null.
     */
    @Id(autoincrement = true)
    private Long id;
    private Integer music_id;
    private String name;
    private String category;
    private String music_number;
    private String music_url;
    private String cover_url;
    private String md5;
    private Integer duration_type;
    private int min_version;
    /**
     * May be null for beans built by the empty or placeholder constructor; isOffline() reads null
     * as false, so paths then fall to the online folder.
     */
    private Boolean isOffline;
    private int taskId;

    @Transient
    private int coverRes;
    @Transient
    private boolean isCardOpened;
    /**
     * The initializer runs under every constructor, so each new bean starts at 50.
     */
    @Transient
    private int musicBalance = 50;
    @Transient
    private int progress;
    @Transient
    private int taskState;

    public MusicBean(Long id, Integer music_id, String name, String category, String music_number, String music_url,
            String cover_url, String md5, Integer duration_type, int min_version, Boolean isOffline, int taskId) {
        this.id = id;
        this.music_id = music_id;
        this.name = name;
        this.category = category;
        this.music_number = music_number;
        this.music_url = music_url;
        this.cover_url = cover_url;
        this.md5 = md5;
        this.duration_type = duration_type;
        this.min_version = min_version;
        this.isOffline = isOffline;
        this.taskId = taskId;
    }

    /**
     * A bundled music.
     */
    public MusicBean(String music_number, int music_id, String music_url, int duration_type, String md5,
            String cover_url) {
        this.music_number = music_number;
        // Bundled music gets no separate name, so the number doubles as it.
        this.name = music_number;
        this.music_id = music_id;
        this.music_url = music_url;
        this.duration_type = duration_type;
        this.md5 = md5;
        this.cover_url = cover_url;
        this.isOffline = true;
    }

    /**
     * The "no music" card: a drawable cover and a name string.
     */
    public MusicBean(int coverRes, int nameRes) {
        this.coverRes = coverRes;
        // The name is resolved once here, and music_number is set to an empty string rather than
        // left null.
        this.name = ResourceUtils.getString2(nameRes);
        this.music_number = "";
    }

    public MusicBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getMusic_id() {
        return this.music_id;
    }

    public void setMusic_id(Integer music_id) {
        this.music_id = music_id;
    }

    /**
     * For an Integer, String.valueOf picks the Object overload, so a null music_id, as on the
     * placeholder card, gives the text "null".
     */
    public String getStatisticsId() {
        return String.valueOf(music_id);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMusic_number() {
        return this.music_number;
    }

    public void setMusic_number(String music_number) {
        this.music_number = music_number;
    }

    public String getMusic_url() {
        return this.music_url;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    public String getCover_url() {
        return this.cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getDuration_type() {
        return this.duration_type;
    }

    public void setDuration_type(Integer duration_type) {
        this.duration_type = duration_type;
    }

    public int getMin_version() {
        return this.min_version;
    }

    public void setMin_version(int min_version) {
        this.min_version = min_version;
    }

    public boolean versionLimit() {
        // True when the music needs a newer app: a min_version of 120 against a version code of
        // 110 gives true.
        return min_version > AppUtils.getVersionCode();
    }

    public Boolean getIsOffline() {
        return this.isOffline;
    }

    public void setIsOffline(Boolean isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isOffline() {
        return isOffline != null && isOffline;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean isFakeMusic() {
        // Only the placeholder constructor sets coverRes, so any nonzero value marks the no-music
        // card.
        return coverRes != 0;
    }

    public boolean isCardOpened() {
        return isCardOpened;
    }

    public void setIsCardOpened(boolean isCardOpened) {
        this.isCardOpened = isCardOpened;
    }

    public int getMusicBalance() {
        return musicBalance;
    }

    public void setMusicBalance(int musicBalance) {
        this.musicBalance = musicBalance;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    /**
     * Downloading (DownloadListener2's status 1 to 5).
     */
    public boolean showProgress() {
        // Both ends count: states 1 and 5 show the bar, while 0 and 6 do not.
        return taskState >= 1 && taskState <= 5;
    }

    public String getMusicPath() {
        // The argument is true for online music; a bundled bean with md5 "ab" resolves to the
        // offline folder plus "/ab".
        return PathUtils.getMusicMaterialPathByNet(!isOffline()) + File.separator + md5;
    }

    public String getDisplayCoverUrl() {
        if (isFakeMusic()) {
            return "drawable://" + coverRes;
        }
        return isOffline() ? "file://" + PathUtils.getMusicMaterialPathByNet(false) + File.separator + cover_url
                : cover_url;
    }

    public boolean isValid() {
        // Order matters: a placeholder or a null md5 returns false before the path is built, so no
        // file ending in "null" is probed.
        return !isFakeMusic() && md5 != null && new File(getMusicPath()).exists();
    }
}
