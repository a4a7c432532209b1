/*
 * Loads the dark-corner filter data, keeps its default dark alpha, and sets the filter's alpha
 * uniform. setEnabled switches that uniform between the default and zero.
 */
package unnamed;

import com.renvozo.core.MTFilterGLRender;
import com.renvozo.core.MTFilterType;
import com.renvozo.parse.FilterData;
import com.renvozo.parse.FilterDataHelper;

public class DarkCornerRender extends MTFilterGLRender {
    private float darkAlpha;
    private FilterData filterData;

    /**
     * Call this before the other methods, because filterData starts null and darkAlpha starts at
     * 0.
     */
    public void loadFilterData() {
        filterData = FilterDataHelper.parserFilterData("1007", "glfilter/1007/drawArray.plist");
        darkAlpha = filterData.getDarkAlpha();
        setFilterData(filterData);
    }

    public void applyDarkStyle(String style) {
        filterData.setDarkStyle(style);
        setFilterData(filterData);
    }

    public void applyAlpha(float value) {
        changeUniformValue(MTFilterType.Filter_DarkCorner, "alpha", value, MTFilterType.uvt_FLOAT);
    }

    public void setEnabled(boolean enabled) {
        applyAlpha(enabled ? darkAlpha : 0f);
    }
}
