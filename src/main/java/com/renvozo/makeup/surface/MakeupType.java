/*
 * Integer codes for makeup options: region, lip finish, makeup part types (EP prefix), face
 * regions (MUFACE prefix) and language. All fields are public static but not final, so any code
 * can reassign them at run time.
 */
package com.renvozo.makeup.surface;

/**
 * 定义美妆类型
 */
public class MakeupType {
    public static int AREA_CHINA = 0;
    public static int AREA_INDIA = 1;

    public static int MOUTH_TYPE_Moisten = 0;// 水润
    public static int MOUTH_TYPE_Glossy = 1;// 光泽
    public static int MOUTH_TYPE_Matt = 2;// 哑光
    public static int MOUTH_TYPE_BittenLips = 3;// 咬唇

    /**
     * The EP codes take each value from 1 to 13 exactly once, though they are declared out of
     * order; for example, EPBlusher is 3 and EPBronzers is 6.
     */
    public static int EPFundation = 1;// 粉底
    public static int EPMouth = 2;// 唇彩
    public static int EPBronzers = 6;// 阴影
    public static int EPEyeBrow = 4;// 眉
    public static int EPEye = 5;// 眼影
    public static int EPBlusher = 3;// 腮红
    public static int EPEyePupil = 7;// 瞳孔
    public static int EPAccessories = 8;// 配饰
    public static int EPDoubleeyelid = 9;// 双眼皮贴
    public static int EPEyeLiner = 10;// 眼线
    public static int EPEyeLash = 11;// 睫毛
    public static int EPHair = 12;// 染发
    public static int EPOther = 13;// Skin
    /**
     * The MUFACE codes take each value from 0 to 7 exactly once, in declaration order.
     */
    public static int MUFACE_COMMON = 0;// 全局美妆
    public static int MUFACE_MOUTH = 1;// 口红
    public static int MUFACE_EYEBROW = 2;// 眉毛
    public static int MUFACE_EYE = 3;// 眼睛
    public static int MUFACE_CHEEK = 4;// 腮红
    public static int MUFACE_FOREHEAD = 5;// 粉底
    public static int MUFACE_HAIR = 6;
    public static int MUFACE_NOSE = 7;
    public static int MK_LANGUAGE_ZH = 0;
    public static int MK_LANGUAGE_TW = 1;
    public static int MK_LANGUAGE_EN = 2;

}
