/*
 * A MakeupDataHolder produced by parsing a makeup config file together with its facing and ratio
 * variant files.
 */
package unnamed;

import com.renvozo.makeup.parse.MakeupData;

import java.util.Map;

public class MakeupDataBundle extends MakeupDataHolder {

    MakeupDataBundle(MakeupData defaultData, Map<String, MakeupData> makeups,
        Map<String, String> paths, String baseDir, String configName) {
        super(defaultData, makeups, paths, baseDir, configName);
    }

    /**
     * Delegates to the deprecated parser with mode 0, level -1 and stamp 0.
     */
    public static MakeupDataBundle parseMakeupFile(String path, String baseDir, String config) {
        return parseMakeupData(path, baseDir, config);
    }
}
