/*
 * Plain holder for a watermark's image path, rectangle, mix color, opacity and position code. Its
 * constructors are package-private, so instances come from package code such as MakeupDataHelper
 * or from the native nGetMakeupWatermarkData.
 */
package com.renvozo.makeup.parse;

public class MakeupWatermark {

    final public static int POSITION_ALIGN_LEFT_TOP = 1;

    final public static int POSITION_ALIGN_RIGHT_TOP = 2;

    final public static int POSITION_ALIGN_LEFT_BOTTOM = 3;

    final public static int POSITION_ALIGN_RIGHT_BOTTOM = 4;

    final public static int POSITION_ALIGN_MIDDLE_TOP = 5;

    final public static int POSITION_ALIGN_MIDDLE_BOTTOM = 6;

    final public static int POSITION_OVERSPREAD = 7;

    final public static int POSITION_OVERSPREAD_ROTATE = 8;

    final public static int POSITION_ALIGN_IN_CENTER = 9;

    final public static int POSITION_ALIGN_OUT_CENTER = 10;

    final public static int POSITION_NORMAL = 0;

    private String Path;

    private int[] Rect;

    private float[] MixColor;

    private float Opcity;

    private int Position;
    
    /**
     * The default position is POSITION_ALIGN_LEFT_BOTTOM, not POSITION_NORMAL, and the arrays stay
     * null until they are set.
     */
    MakeupWatermark()
    {
        Path = null;
        Rect = null;
        MixColor = null;
        Opcity = 0;
        Position = POSITION_ALIGN_LEFT_BOTTOM;
    }

    MakeupWatermark(String Path, float Opcity, int Position, int[] Rect, float[] MixColor)
    {
        this.Path = Path;
        this.Rect = Rect;
        this.MixColor = MixColor;
        this.Opcity = Opcity;
        this.Position = Position;
    }

    public void setPath(String path) {
        Path = path;
    }

    public String getPath() {
        return Path;
    }

    public void setRect(int[] rect) {
        Rect = rect;
    }

    public int[] getRect() {
        return Rect;
    }

    /**
     * MakeupDataHelper stores {r, g, b, a} here with each channel scaled to 0-1.
     */
    public void setMixColor(float[] mixColor) {
        MixColor = mixColor;
    }

    public  float[] getMixColor() {
        return MixColor;
    }

    /**
     * MakeupDataHelper stores the first ORGBA field multiplied by 0.01 here.
     */
    public void setOpcity(float opcity) {
        Opcity = opcity;
    }

    public float getOpcity() {
        return Opcity;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getPosition() {
        return Position;
    }
}
