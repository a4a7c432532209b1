/*
 * Builds an effect filter whose renderer is an OldFilterRender, blending at an integer alpha
 * divided by 100. create uses defaultParams, which adds EffectAlpha 100 to the base config;
 * applyEffect later swaps the filter data and alpha on the processing queue and records whether
 * the new data needs face detection.
 */
package unnamed;

import com.renvozo.core.MTFilterGLRender;
import com.renvozo.parse.FilterData;
import com.renvozo.parse.FilterDataHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 效果滤镜。
 *
 */
public class EffectFilter extends FilterFactory {
    /**
     * Read by needsFaceDetection; written only inside applyEffect's queued task.
     */
    boolean needFaceData = false;

    public EffectFilter(Map<String, Object> config) {
        super(config);
    }

    public static HashMap<String, Object> defaultParams() {
        HashMap<String, Object> config = (HashMap<String, Object>)FilterFactory.createDefaultConfig();
        config.put("EffectAlpha", 100);
        return config;
    }

    public static EffectFilter create() {
        return new EffectFilter(EffectFilter.defaultParams());
    }

    @Override
    protected MTFilterGLRender createRenderer() {
        OldFilterRender r = new OldFilterRender();
        // EffectAlpha must be an Integer; 100 gives 1.0f. This runs from the FilterFactory
        // constructor, after config has been assigned there.
        r.setAlpha(((int) config.get("EffectAlpha")) / 100.0f);
        return r;
    }

    private OldFilterRender getRenderer() {
        return (OldFilterRender) renderer;
    }

    @Override
    public boolean needsFaceDetection() {
        return needFaceData;
    }

    public void applyEffect(final int groupID, final int style, final String sdcard, final String res_path, final int alpha) {
        runSynchronouslyOnGPUImageXProcessingQueue(new Runnable() {

            @Override
            public void run() {
                // groupID 0 clears the filter data and the face requirement; any other group
                // parses data from res_path and sdcard for that group and style.
                if (groupID == 0) {
                    getRenderer().setFilterData(null);
                    needFaceData = false;
                } else {
                    FilterData filterData = FilterDataHelper.parserFilterData(res_path, sdcard, groupID, style);
                    getRenderer().setFilterData(filterData);
                    needFaceData = filterData.isNeedFaceData();
                }
                // Applied in both branches; an alpha of 50 becomes 0.5f.
                getRenderer().setAlpha(alpha / 100.0f);
            }
        });
    }

}
