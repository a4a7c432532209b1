/*
 * Turns makeup material files into Java objects. The makeup, color and preset factories pass paths
 * or levels to native parsers and wrap the returned handle in MakeupData or MakeupEffectColor,
 * whose constructors pull native values into Java caches. The two plist readers instead parse a
 * plist through MtePlistParser with an AssetManager and fill MakeupModelData or MakeupWatermark in
 * Java. They use SplitString to cut delimited strings into numbers. Objects from the native-backed
 * factories own their handle and free it through clearData or finalize.
 */
package com.renvozo.makeup.parse;

import android.content.res.AssetManager;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.util.ArrayList;

public class MakeupDataHelper {

    /**
     * Returns a native handle that every caller below wraps in MakeupData at once.
     */
    private static native long nParserMakeupData(String mFilePath, String mBGPath, String mBGMusicPath,
            int mBackgroundType, int mPosition);

    private static native long nParserMakeupColor(String mFilePath);

    private static native boolean nReplaceFaceliftEffect(long nMakeupDataInstance, long nWrapInstance);

    private static native long nGetFaceBeautifyData(int beautyAlpha);

    private static native long nGetThinFaceData(int radius);
    
    private static native long nGetFigureData(String materialPath, int backgroundType);

    /**
     * 特效行为：转化后的脸上图BIN
     */
    public static final int BG_TYPE_IMAGE = 0;

    /**
     * 特效行为：转化后的视频
     */
    public static final int BG_TYPE_VIDEO = 1;

    /**
     * The three-argument parserMakeupData passes this as the part position; parserWatermarkData
     * passes the same value, -1, as literals for both background type and position.
     */
    public static final int BG_TYPE_INVALIDATE = -1;

    /**
     * Parser a makeup effect file like:"effect.makeup".Path is the makeup
     * file path.
     * <p/>
     * 
     * @param mFilePath is the path of main file of the makeup effect.
     * @param mBGPath is the path of background material.
     * @param mBGMusicPath is the path of background music.
     * @return MakeupData
     */
    public static MakeupData parserMakeupData(String mFilePath, String mBGPath, String mBGMusicPath) {
        // Defaults: image background, part position -1 (BG_TYPE_INVALIDATE) and makeup ID 0.
        return parserMakeupData(mFilePath, mBGPath, mBGMusicPath, BG_TYPE_IMAGE, BG_TYPE_INVALIDATE, 0);
    }

    /**
     * Parser a makeup effect file like:"effect.makeup".Path is the makeup
     * file path.
     * <p/>
     * 
     * @param mFilePath is the path of main file of the makeup effect.
     * @param mBGPath is the path of background material.
     * @param mBGMusicPath is the path of background music.
     * @param mBackgroundType is the background type.
     * @param mPosition is the part position.
     * @return MakeupData
     */
    public static MakeupData parserMakeupData(String mFilePath, String mBGPath, String mBGMusicPath,
            int mBackgroundType, int mPosition, long mMakeupID) {
        // A null main path yields null instead of a MakeupData, so callers must check the result.
        if (mFilePath == null) {
            return null;
        }

        // Null optional paths become empty strings, so the native parser always receives non-null
        // strings.
        if (mBGPath == null) {
            mBGPath = "";
        }
        if (mBGMusicPath == null) {
            mBGMusicPath = "";
        }

        MakeupData mTMPMakeupData = new MakeupData(nParserMakeupData(mFilePath, mBGPath, mBGMusicPath, mBackgroundType,
                mPosition));

        // The pointer constructor leaves mPosition at its default, so the position is set here on
        // both the Java field and the native object; the ID is stored only on the Java side.
        mTMPMakeupData.setMPosition(mPosition);
        mTMPMakeupData.setMakeupID(mMakeupID);
        return mTMPMakeupData;
    }

    /**
     * Parser a mask effect file like:"mask.plist".Path is the makeup file path.
     * <p/>
     * 
     * @param mFilePath is the path of main file of the mask effect.
     * @param mBGPath is the path of background material.
     * @return MakeupWatermark
     */
    public static MakeupWatermark parserWatermarkData(String mFilePath, String mBGPath) {
        if (mFilePath == null) {
            return null;
        }

        if (mBGPath == null) {
            mBGPath = "";
        }

        // Only the watermark is returned; the temporary MakeupData is not released here, so its
        // native object is freed when that wrapper is finalized.
        MakeupData mTMPMakeupData = new MakeupData(nParserMakeupData(mFilePath, mBGPath, "", -1, -1));
        return mTMPMakeupData.getMakeupWatermark();
    }

    /**
     * filePath goes to the native parser without a null check; the ID is kept only on the Java
     * wrapper.
     */
    public static MakeupEffectColor parserMakeupColor(String filePath, long id) {
        MakeupEffectColor result = new MakeupEffectColor(nParserMakeupColor(filePath));
        result.setColorID(id);
        return result;
    }

    /**
     * @param mPlistPath :plist路径
     * @param mAssetDir :plist及图片所在asset目录
     * @param mManager :用于读取plist的AssetManager
     * @return 解析出的模型数据列表
     * @brief 解析组合卡mask的plist
     */
    public static ArrayList<MakeupModelData> parseForMakeupModel(String mPlistPath, String mAssetDir,
            AssetManager mManager) {
        // This list is returned even when the path is null or parsing fails, so callers get an
        // empty or partial list, never null.
        ArrayList<MakeupModelData> faces = new ArrayList<MakeupModelData>();
        if (mPlistPath == null) {
            return faces;
        }
        try {
            MtePlistParser parser = new MtePlistParser();
            MteDict rootDict = parser.parse(mPlistPath, mManager);
            // Each entry of the root dictionary is cast to MteDict and becomes one
            // MakeupModelData, added in index order.
            if (rootDict != null && rootDict.size() > 0) {
                for (int index = 0; index < rootDict.size(); index++) {
                    MteDict dictChild = (MteDict) rootDict.objectForIndex(index);
                    MakeupModelData mData = new MakeupModelData();
                    // A missing key leaves the constructor default (0 or null); a value that is
                    // not an Integer throws ClassCastException, which ends the loop in the catch
                    // block below.
                    Object obj = dictChild.objectForKey("FaceCount");
                    if (null != obj) {
                        mData.setFaceCount(((Integer) obj).intValue());
                    }

                    obj = dictChild.objectForKey("imageWidth");
                    if (null != obj) {
                        mData.setImageWidth(((Integer) obj).intValue());
                    }

                    obj = dictChild.objectForKey("imageHeight");
                    if (null != obj) {
                        mData.setImageHeight(((Integer) obj).intValue());
                    }

                    String FacePoints = (String) dictChild.stringValueForKey("FacePoints");
                    if (FacePoints != null) {
                        // Only the part before the first ';' is used, e.g. "10.5,20,30,40;99,99"
                        // gives the four floats 10.5, 20, 30 and 40.
                        String[] strArray = SplitString(FacePoints, ";", ",");
                        if (strArray != null && strArray.length > 0) {
                            float[] FacePointsValues = new float[strArray.length];
                            for (int i = 0; i < FacePointsValues.length; i++) {
                                FacePointsValues[i] = Float.parseFloat(strArray[i]);
                            }
                            mData.setFacePoints(FacePointsValues);
                        }
                    }

                    // EyeInfo reuses the FacePoints variable and the same splitting rule.
                    FacePoints = (String) dictChild.stringValueForKey("EyeInfo");
                    if (FacePoints != null) {
                        String[] strArray = SplitString(FacePoints, ";", ",");
                        if (strArray != null && strArray.length > 0) {
                            float[] FacePointsValues = new float[strArray.length];
                            for (int i = 0; i < FacePointsValues.length; i++) {
                                FacePointsValues[i] = Float.parseFloat(strArray[i]);
                            }
                            mData.setEyeInfo(FacePointsValues);
                        }
                    }

                    faces.add(mData);
                }
            }
        } catch (Exception e) {
            // Any exception, including NumberFormatException from a bad number, stops parsing;
            // models already added stay in the returned list.
            e.printStackTrace();
            return faces;
        }

        return faces;
    }

    /**
     * Fills one MakeupWatermark from every face part of every root entry; when several parts carry
     * the same key, the later part's value replaces the earlier one. Failures are printed and the
     * watermark built so far is returned.
     */
    public static MakeupWatermark parseForMakeupWatermark(String mPlistPath, String mAssetDir, AssetManager mManager) {

        // A null asset dir becomes empty, so the stored path is then just the plist's Path value.
        if (mAssetDir == null) {
            mAssetDir = "";
        }

        MakeupWatermark makeupWatermark = new MakeupWatermark();

        if (mPlistPath == null) {
            return makeupWatermark;
        }

        try {
            MtePlistParser parser = new MtePlistParser();
            MteDict rootDict = parser.parse(mPlistPath, mManager);

            if (rootDict != null) {
                for (int index = 0; index < rootDict.size(); index++) {
                    MteDict dictChild = (MteDict) rootDict.objectForIndex(index);
                    MakeupWatermark mData = new MakeupWatermark();
                    MteDict mDict = (MteDict) dictChild.objectForKey("FacePart");

                    // Root entries without a non-empty FacePart dictionary are skipped.
                    if (mDict == null || mDict.size() <= 0)
                        continue;

                    for (int i = 0; i < mDict.size(); i++) {
                        MteDict facePart = (MteDict) mDict.objectForIndex(i);
                        String filePath = (String) facePart.stringValueForKey("Path");
                        if (filePath != null) {
                            // The directory is joined by plain concatenation, so it needs its own
                            // trailing separator: "mask/" + "a.png" gives "mask/a.png".
                            makeupWatermark.setPath(mAssetDir + filePath);
                        }
                        // Rectangle, ORGBA and Operation are read from facePart.
                        String Rectangle = (String) facePart.stringValueForKey("Rectangle");
                        if (Rectangle != null) {
                            String[] strArray = SplitString(Rectangle, ";", ",");
                            // Exactly four ints are read from the first ';' segment, e.g.
                            // "0,0,100,50" gives {0, 0, 100, 50}.
                            int[] RectangleValues = new int[4];
                            for (int j = 0; j < RectangleValues.length; j++) {
                                RectangleValues[j] = Integer.parseInt(strArray[j]);
                            }
                            makeupWatermark.setRect(RectangleValues);
                        }

                        String ORGBA = (String) facePart.stringValueForKey("ORGBA");
                        if (ORGBA != null) {
                            String[] strArray = SplitString(ORGBA, ";", ",");
                            if (strArray != null && strArray.length >= 4) {
                                // The first field is scaled by 0.01 and the other four by 1/255,
                                // e.g. "80,255,128,0,255" gives opacity 0.8 and mix color {1.0,
                                // about 0.502, 0.0, 1.0}.
                                float c = Integer.parseInt(strArray[0]) * 0.01f;
                                float r = Integer.parseInt(strArray[1]) / 255f;
                                float g = Integer.parseInt(strArray[2]) / 255f;
                                float b = Integer.parseInt(strArray[3]) / 255f;
                                float a = Integer.parseInt(strArray[4]) / 255f;

                                float[] RGBAValues = new float[] {
                                        r, g, b, a
                                };
                                makeupWatermark.setOpcity(c);
                                makeupWatermark.setMixColor(RGBAValues);
                            }
                        }

                        Object obj = facePart.objectForKey("Operation");
                        if (null != obj) {
                            // The Operation integer is stored as the Position, replacing the
                            // default POSITION_ALIGN_LEFT_BOTTOM.
                            makeupWatermark.setPosition(((Integer) obj).intValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return makeupWatermark;
        }
        return makeupWatermark;
    }

    /**
     * Both markers are regular expressions, as String.split takes them. The first split keeps only
     * its first segment, which is then split by the second marker. If the first split gives no
     * elements, as with an input of only separators, the whole string is split by the second
     * marker instead. A null input throws NullPointerException.
     */
    public static String[] SplitString(String initialString, String separatorRegex, String backupSegmentationMarker) {
        int spaceIndex = 0;
        String[] strings;
        strings = initialString.split(separatorRegex);

        if (strings.length <= spaceIndex) {
            strings = initialString.split(backupSegmentationMarker);
        } else {
            strings = strings[spaceIndex].split(backupSegmentationMarker);
        }

        return strings;
    }

    /**
     * 美型对象工厂方法
     * @param beautyAlpha 美化等级
     * @return 美型对象,复用后需要手动销毁:makeupdata.clearData()
     */
    public static MakeupData getFaceBeautifyData(int beautyAlpha) {
        return new MakeupData(nGetFaceBeautifyData(beautyAlpha));
    }

    /**
     * 美型对象工厂方法
     * @return 美化等级为70的美型对象,复用后需要手动销毁:makeupdata.clearData()
     */
    public static MakeupData getFaceBeautifyData() {
        return new MakeupData(nGetFaceBeautifyData(70));
    }

    /**
     * 瘦脸对象工厂方法
     * @param radius 瘦脸等级
     * @return 瘦脸对象,复用后需要手动销毁:makeupdata.clearData()
     */
    public static MakeupData getThinFaceData(int radius) {
        return new MakeupData(nGetThinFaceData(radius));
    }

    /**
     * 瘦脸对象工厂方法
     * @return 美化等级为80的瘦脸对象,复用后需要手动销毁:makeupdata.clearData()
     */
    public static MakeupData getThinFaceData() {
        return new MakeupData(nGetThinFaceData(80));
    }

    /**
     * 人像对象工厂方法
     * @param materialPath 素材路径
     * @param backgroundType 背景类型
     * @return 人像对象,复用后需要手动销毁:makeupdata.clearData()
     */
    public static MakeupData getFigureData(String materialPath, int backgroundType) {
        return new MakeupData(nGetFigureData(materialPath, backgroundType));
    }

    /**
     * Passes both native handles and returns the native result; neither wrapper is released here.
     */
    public static boolean replaceFaceliftEffect(MakeupData effectData, MakeupData faceLiftData) {
        return nReplaceFaceliftEffect(effectData.nativeInstance(), faceLiftData.nativeInstance());
    }

}
