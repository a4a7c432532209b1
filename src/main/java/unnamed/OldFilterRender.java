/*
 * Old-style filter render that tracks its current alpha, taken from loaded filter data or from
 * setAlpha, and holds an optional load-error listener.
 */
package unnamed;

import com.renvozo.core.MTFilterGLRender;
import com.renvozo.core.MTFilterType;
import com.renvozo.parse.FilterData;

public class OldFilterRender extends MTFilterGLRender {
    public interface FilterListener {
        void onLoadError(int errorCode);
    }

    private float alpha = 1f;
    private FilterListener listener;

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean setFilterData(final FilterData config) {
        boolean result = super.setFilterData(config);
        // Alpha is read only from a config with a native instance; otherwise the previous value
        // stays. The super result is returned either way.
        if (config != null && config.nativeInstance != 0) {
            alpha = config.getFilterAlpha();
        }
        return result;
    }

    public void setAlpha(float alpha) {
        changeUniformValue(MTFilterType.Filter_Old, "alpha", alpha, MTFilterType.uvt_FLOAT);
        this.alpha = alpha;
    }
}
