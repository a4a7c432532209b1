/*
 * Base for shareable media payloads: subclasses report one of the TYPE constants and parcel their
 * own fields, while argument checking accepts everything by default.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Parcelable;

public abstract class MeipaiBaseObject implements Parcelable{
	
	public static final int TYPE_VIDEO= 0;
	public static final int TYPE_IMG= 1;
	public static final int TYPE_PHOTOMV = 2;
	public static final int TYPE_INVALID = -1;
	
	public abstract int getObjectType();

    /**
     *
     * 实现{@link MeipaiBaseObject}之后重写此方法，检测参数是否合法；
     * 建议Set时进行初始化参数的合法性检查。
     *
     * @return 参数是否合法。
     */
    public boolean checkArgs() {
        return true;
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
}
