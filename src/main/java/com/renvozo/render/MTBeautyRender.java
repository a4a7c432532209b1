/*
 * Sets up a GL filter render for one of the beauty modes in BeautyType and pushes shader uniform
 * values for it. applyBeautyType parses a plist filter definition, hands it to the base renderer,
 * records the filter type that later uniform updates target and seeds the skin and white strengths
 * from that definition. The setters store a value and send it through changeUniformValue under
 * that recorded type, so applyBeautyType has to run before them.
 */
package com.renvozo.render;

import com.renvozo.core.MTFilterGLRender;
import com.renvozo.core.MTFilterType;
import com.renvozo.parse.FilterData;
import com.renvozo.parse.FilterDataHelper;

public class MTBeautyRender extends MTFilterGLRender {
	public enum BeautyType {
		Beauty_ScaleBeautyLevel, //平滑肌肤等级
		Beauty_ScaleBeauty, //平滑肌肤程度百分比形式plus
        Beauty_MeiYanNew,
		Beauty_Makeup, //美妆
	};
	
	private float skinAlpha;
	private float whiteAlpha;
	/**
	 * Target of every changeUniformValue call in this class; it stays 0 until applyBeautyType
	 * assigns it.
	 */
	private int filterType;
	private FilterData filterData;
	public MTBeautyRender(){
	}
	
	public void applyBeautyType(BeautyType beautyType){
		switch (beautyType) {
		case Beauty_ScaleBeautyLevel:
			 filterData = FilterDataHelper.parserFilterData("1005", "glfilter/1005/drawArray1.plist");
			 setFilterData(filterData);
			 filterType = MTFilterType.Filter_MeiYan;
			break;
		case Beauty_ScaleBeauty:
			 filterData = FilterDataHelper.parserFilterData("1005", "glfilter/1005/drawArray2.plist");
			 setFilterData(filterData);
			 filterType = MTFilterType.Filter_MeiYan_Normal;
			break;
        case Beauty_MeiYanNew:
            filterData = FilterDataHelper.parserFilterData("1005", "glfilter/1005/drawArray3.plist");
            setFilterData(filterData);
            filterType = MTFilterType.Filter_MeiYan_Normal;
            break;
        case Beauty_Makeup:
            filterData = FilterDataHelper.parserFilterData("1005", "glfilter/1005/drawArray4.plist");
            setFilterData(filterData);
            filterType = MTFilterType.Filter_MeiYan_Normal;
            break;
		default:
			break;
		}
		// This runs after whichever case matched, so any strength set earlier through the setters
		// is replaced by the values of the newly loaded definition.
		this.skinAlpha = filterData.getSkinAlpha();
		this.whiteAlpha = filterData.getWhiteAlpha();
	}
	
	public void setSkinAlpha(float alpha) {
		this.skinAlpha = alpha;
		changeUniformValue(filterType, "skinAlpha", alpha,  MTFilterType.uvt_FLOAT);
        changeUniformValue(filterType, "skinOpacity", alpha, MTFilterType.uvt_FLOAT);
	}
	
	public void setWhiteAlpha(float alpha) {
		this.whiteAlpha = alpha;
		changeUniformValue(filterType, "whiteAlpha", alpha,  MTFilterType.uvt_FLOAT);
        changeUniformValue(filterType, "whiteOpacity", alpha, MTFilterType.uvt_FLOAT);
	}
	public void setAlphaFlag(boolean bl){
		// falpha is inherited from the base renderer; true sends 1.0 and false sends 0.0.
		falpha = (bl ? 1.0f : 0.0f);
		changeUniformValue(filterType, "alpha", falpha,  MTFilterType.uvt_FLOAT);
	}
}
