/*
 * Holds the makeup configuration for one material: a default MakeupData parsed from the main
 * config file, plus variants for a camera facing or aspect ratio stored in sibling files.
 * parseMakeupData scans the config's directory, records variant file paths keyed by name suffix,
 * and builds a holder whose cache starts empty. findMakeupData picks the most specific variant,
 * parsing it on first use, copying the default's tuning values into it and caching it. mergeFrom
 * copies another holder's facelift effect into the default and every cached variant.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.parse.MakeupEffectColor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 美妆数据持有
 */
@Deprecated
public class MakeupDataHolder {
    /**
     * Has no variant paths, so lookups fall through to the blank default and never write into its
     * immutable empty cache.
     */
    static final MakeupDataHolder EMPTY = new MakeupDataHolder(new MakeupData(), Collections
        .<String, MakeupData>emptyMap());
    private final MakeupData defaultData;
    private final Map<String, MakeupData> dataCache;
    private final Map<String, String> pathMap;
    private final String baseDir;
    private final String configName;

    /**
     * mode, level and stamp are parse arguments. parseMakeupData sets them after construction, and
     * they are reused when a variant file is parsed lazily.
     */
    int mode;

    int level;

    long stamp;

    MakeupDataHolder(MakeupData defaultData, Map<String, MakeupData> dataCache) {
        this(defaultData, dataCache, Collections.<String, String>emptyMap());
    }

    MakeupDataHolder(MakeupData defaultData, Map<String, MakeupData> dataCache,
                     Map<String, String> pathMap) {
        this(defaultData, dataCache, pathMap, null, null);
    }

    MakeupDataHolder(MakeupData defaultData, Map<String, MakeupData> dataCache,
                     Map<String, String> pathMap, String baseDir, String configName) {
        this.defaultData = defaultData;
        this.dataCache = dataCache;
        this.pathMap = pathMap;
        this.baseDir = baseDir;
        this.configName = configName;
    }

    public MakeupData getMakeupData() {
        return defaultData;
    }

    /**
     * Tries facing plus ratio, then facing alone, then ratio alone, then the default. Example:
     * BACK with RATIO_4_3 tries _4_3_backcamera, then _backcamera, then _4_3.
     */
    MakeupData findMakeupData(MTCamera.Facing facing, MTCamera.AspectRatio ratio) {
        MakeupData makeupData = loadMakeupData(facing, ratio);
        if (makeupData == null) {
            makeupData = loadMakeupData(facing, null);
            if (makeupData == null) {
                makeupData = loadMakeupData(null, ratio);
                if (makeupData == null) {
                    makeupData = defaultData;
                }
            }
        }
        return makeupData;
    }

    private MakeupData loadMakeupData(MTCamera.Facing facing, MTCamera.AspectRatio ratio) {
        String key = buildSuffix(facing, ratio);
        // An empty key, from a null ratio with a non-back facing, is skipped, so that step returns
        // null.
        if (!TextUtils.isEmpty(key)) {
            // A cached variant is returned first, so each variant file is parsed at most once per
            // holder.
            MakeupData data = dataCache.get(key);
            if (data != null) {
                CameraLog.logDebug("MakeupData", "MakeupData found: [" + key + "] from cache.");
                return data;
            }
            String pathValue = pathMap.get(key);
            if (pathValue != null) {
                data = MakeupDataHelper.parserMakeupData(pathValue, baseDir, configName, mode,
                    level, stamp);
                // The variant takes the default's facelift effect, so an effect merged by
                // mergeFrom before the variant is loaded still reaches it.
                MakeupDataHelper.replaceFaceliftEffect(data, defaultData);
                // The default's tuning values overwrite the variant's own, so every variant shares
                // the default's alpha, brightness, color, opacity, id and position.
                data.setBeautyAlpha(getBeautyAlpha());
                data.setBrightness(getBrightness());
                data.setGlossAlpha(getGlossAlpha());
                data.setLightAlpha(getLightAlpha());
                data.setMakeupAlpha(getMakeupAlpha());
                data.setMakeupColor(getMakeupColor());
                data.setMakeupID(getMakeupId());
                data.setMakeupOpcity(getMakeupOpacity());
                data.setMPosition(getMakeupPosition());
                // In holders built by parseMakeupData the cache is a mutable HashMap whenever
                // pathMap is non-empty, so this put can run.
                dataCache.put(key, data);
                CameraLog.logDebug("MakeupData", "MakeupData found: [" + key + "] path: "
                    + pathValue);
                return data;
            }
        }
        return null;
    }

    /**
     * This getter and the ones below read only the default data, never a variant.
     */
    public int getBeautyAlpha() {
        return defaultData.getBeautyAlpha();
    }

    public int getMakeupAlpha() {
        return defaultData.getMakeupAlpha();
    }

    public MakeupEffectColor getMakeupColor() {
        return defaultData.getMakeupColor();
    }

    public float getMakeupOpacity() {
        return defaultData.getMakeupOpcity();
    }

    public float getBrightness() {
        return defaultData.getBrightness();
    }

    public boolean hasMaterial() {
        return defaultData.getMaterialExits();
    }

    public int getMakeupPosition() {
        return defaultData.getMPosition();
    }

    public long getMakeupId() {
        return defaultData.getMakeupID();
    }

    public float getLightAlpha() {
        return defaultData.getLightAlpha();
    }

    public float getGlossAlpha() {
        return defaultData.getGlossAlpha();
    }

    /**
     * The return value reflects only the default data; the results for cached variants are
     * ignored.
     */
    public boolean mergeFrom(MakeupDataHolder holder) {
        MakeupData faceLiftData = holder.getMakeupData();
        boolean replaced = MakeupDataHelper.replaceFaceliftEffect(defaultData, faceLiftData);
        for (MakeupData data : dataCache.values()) {
            if (data != null) {
                MakeupDataHelper.replaceFaceliftEffect(data, faceLiftData);
            }
        }
        return replaced;
    }

    @Deprecated
    public static MakeupDataBundle parseMakeupData(String configPath, String configDir, String materialName) {
        // Defaults: mode 0, level -1, stamp 0.
        return parseMakeupData(configPath, configDir, materialName, 0, -1, 0L);
    }

    @SuppressLint("DefaultLocale")
    @Deprecated
    public static MakeupDataBundle parseMakeupData(String configPath, String configDir, String materialName,
                                                int mode, int level, long stamp) {
        long tik = System.currentTimeMillis();
        MakeupData defaultData = MakeupDataHelper.parserMakeupData(configPath, configDir,
            materialName, mode, level, stamp);
        Map<String, String> paths = null;
        File file = new File(configPath);
        String name = file.getName();
        // A config name without a dot yields no variants, and the holder gets empty maps.
        int index = name.lastIndexOf('.');
        if (index != -1) {
            File parent = file.getParentFile();
            String prefix = name.substring(0, index);
            String suffix = name.substring(index + 1);
            // listFiles returns null when the directory cannot be listed; then no variants are
            // recorded.
            File[] files = parent.listFiles();
            if (files != null) {
                paths = new HashMap<>(files.length);
                for (int i = 0; i < files.length; i++) {
                    File item = files[i];
                    String itemName = item.getName();
                    // Keeps siblings with the same base name and extension, excluding the config
                    // itself. The key removes the prefix and the dot plus extension. Example: for
                    // config makeup.cfg, sibling makeup_1_1.cfg has length 14, so substring(6, 14
                    // - 3 - 1) gives _1_1.
                    if (itemName.startsWith(prefix) && itemName.endsWith(suffix)
                        && !itemName.equals(name)) {
                        paths.put(itemName.substring(prefix.length(),
                            itemName.length() - suffix.length() - 1), item.getAbsolutePath());
                    }
                }
            }
        }
        Map<String, MakeupData> makeups;
        // With no variants, both maps are shared immutable empties; otherwise the cache is a
        // HashMap sized to the number of paths.
        if (paths == null || paths.isEmpty()) {
            paths = Collections.emptyMap();
            makeups = Collections.emptyMap();
        } else {
            makeups = new HashMap<>(paths.size());
        }
        CameraLog.logDebug("MakeupData", "configurationList: " + paths);
        MakeupDataBundle holder = new MakeupDataBundle(defaultData, makeups, paths,
            configDir, materialName);
        // Set after construction so that lazily parsed variants use the same arguments as the
        // default.
        holder.mode = mode;
        holder.level = level;
        holder.stamp = stamp;
        CameraLog.logDebug("MakeupData", "parse() elapsed time: "
            + (System.currentTimeMillis() - tik) + "ms");
        return holder;
    }

    /**
     * Appends the ratio part, then the facing part. BACK with RATIO_9_16 gives _9_16_backcamera,
     * and a ratio other than the three listed maps to _16_9. A null ratio with a non-back facing
     * gives an empty string.
     */
    private static String buildSuffix(MTCamera.Facing facing, MTCamera.AspectRatio ratio) {
        StringBuilder sb = new StringBuilder();
        if (ratio != null) {
            switch (ratio) {
                case RATIO_1_1:
                    sb.append("_1_1");
                    break;
                case RATIO_4_3:
                    sb.append("_4_3");
                    break;
                case RATIO_9_16:
                    sb.append("_9_16");
                    break;
                default:
                    sb.append("_16_9");
                    break;
            }
        }
        if (facing == MTCamera.Facing.BACK) {
            sb.append("_backcamera");
        }
        return sb.toString();
    }
}
