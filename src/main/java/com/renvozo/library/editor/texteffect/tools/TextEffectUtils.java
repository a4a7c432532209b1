/*
 * Measures and rasterises text for the editor: it computes single-line widths, draws one or more
 * lines into an ARGB_8888 bitmap, and can save that bitmap as a PNG. Methods without a Context
 * argument use the application context stored by init, so init must run first. If that context is
 * null, sizes are not converted from dp and are used as pixels. The imageWithText, renderText,
 * renderTextWithLineSpace and renderTextWithAlign overloads only fill in defaults, and all of them
 * end in renderTextWithLayout, which does the measuring, sizing and drawing.
 */
package com.renvozo.library.editor.texteffect.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.DisplayUtils;
import unnamed.TypefaceLoader;

/**
 * 文字效果工具类
 */

public class TextEffectUtils {

    private static Context appContext;

    public static void init(Context context) {
        // Only the first call stores a context and later calls leave it unchanged; passing null on
        // that first call throws NullPointerException.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 获取Density
     */
    @Keep
    public static float getDensityValue() {
        return DisplayUtils.getDensity(appContext);
    }

    @Keep
    public static int sizeWithText(final String text, final String typefacePath, final int fontSizeDp) {
        Typeface typeface = TypefaceLoader.loadTypeface(appContext, typefacePath);
        return getSizeWithText(text, fontSizeDp, typeface);
    }

    /**
     * 一行文本的宽度
     *
     * @param text       文本
     * @param fontSizeDp 尺寸(dp)
     * @param typeface   字库
     * @return 计算出来的宽度
     */
    @Keep
    public static int getSizeWithText(String text, int fontSizeDp, Typeface typeface) {
        return getSizeWithText(appContext, text, fontSizeDp, typeface);
    }


    @Keep
    public static int getSizeWithText(Context context, String text, int fontSizeDp, Typeface typeface) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Without a context, the dp value is used directly as the pixel text size.
        if (context != null) {
            fontSizeDp = (int) DisplayUtils.dpToPx(context, fontSizeDp);
        }
        final Paint paint = new Paint();
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setTextSize(fontSizeDp);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Takes the wider of the advance width from measureText and the ink bounds from
        // getTextBounds, since the two can differ for the same string. For example, an advance of
        // 120.6 truncates to 120, and bounds 123 wide give a result of 123.
        final int boundWith = (int) paint.measureText(text);
        final Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return (int) Math.ceil(boundWith > rect.width() ? boundWith : rect.width());
    }

    @Keep
    public static Bitmap imageWithText(final String text, final String typefacePath, final int fontSize) {
        // Uses no extra line spacing and left alignment.
        return imageWithText(text, typefacePath, fontSize, 0, Paint.Align.LEFT.ordinal());
    }

    /**
     * 文本转换为bitmap
     *
     * @param text          文本
     * @param typefacePath  字库
     * @param fontSize      尺寸(dp)
     * @param lineSpace     行间距
     * @param textAlignment 对齐方式 {@link Paint.Align#ordinal()}
     */
    @Keep
    public static Bitmap imageWithText(final String text, final String typefacePath, final int fontSize,
        final float lineSpace, final int textAlignment) {
        Typeface typeface = TypefaceLoader.loadTypeface(appContext, typefacePath);
        // The text is opaque white and the background 0x00FFFFFF has alpha 0, so the bitmap stays
        // transparent outside the glyphs.
        return renderTextWithLineSpace(text, fontSize, Color.WHITE, 0x00FFFFFF, typeface, lineSpace, textAlignment);
    }

    /**
     * 文本转换为bitmap
     *
     * @param text          文本
     * @param fontSize      尺寸(dp)
     * @param lineSpace     行间距
     * @param textAlignment 对齐方式 {@link Paint.Align#ordinal()}
     * @param extraWidth    总体留出的宽度
     * @param extraHeight   总体留出的高度
     * @param lineXOffset   X轴的偏移量
     * @param lineYOffset   Y轴的偏移量
     */
    @Keep
    public static Bitmap imageWithText(final String text,
        final String typefacePath,
        final int fontSize,
        final float lineSpace, final int textAlignment, final int extraWidth,
        final int extraHeight,
        final int lineXOffset,
        final int lineYOffset) {
        Typeface typeface = TypefaceLoader.loadTypeface(appContext, typefacePath);
        return renderTextWithLayout(appContext, text, fontSize, Color.WHITE, 0x00FFFFFF, typeface, lineSpace,
            textAlignment, extraWidth, extraHeight, lineXOffset, lineYOffset);
    }

    /**
     * 文本转换为bitmap
     *
     * @see #renderTextWithLayout(Context, String, int, int, int, Typeface, float, int, int, int, int, int)
     */
    public static Bitmap renderText(final String text, final int textSize, final int textColor, final int bgColor,
        final Typeface typeface) {
        return renderTextWithLineSpace(text, textSize, textColor, bgColor, typeface, 0, Paint.Align.LEFT.ordinal());
    }

    /**
     * 文本转换为bitmap
     *
     * @param alignment 对齐方式 {@link Paint.Align#ordinal()}
     * @see #renderTextWithLayout(Context, String, int, int, int, Typeface, float, int, int, int, int, int)
     */
    public static Bitmap renderTextWithLineSpace(final String text, final int textSize, final int textColor,
        final int bgColor,
        final Typeface
            typeface, final float lineSpace, final int alignment) {
        return renderTextWithAlign(appContext, text, textSize, textColor, bgColor, typeface, lineSpace, alignment);
    }

    /**
     * 根据对齐方式渲染文本
     *
     * @param alignment 对齐方式 {@link Paint.Align#ordinal()}
     * @see #renderTextWithLayout(Context, String, int, int, int, Typeface, float, int, int, int, int, int)
     */
    public static Bitmap renderTextWithAlign(final Context context,
        final String text,
        final int textSize,
        final int textColor,
        final int bgColor,
        final Typeface typeface,
        final float lineSpace,
        final int alignment) {
        return renderTextWithLayout(context, text, textSize, textColor, bgColor, typeface, lineSpace,
            alignment, 0, 0, 0, 0);
    }

    /**
     * 文本转换为bitmap
     *
     * @param context     用于转换dp(sp) 对应的px值
     * @param text        生产的文本
     * @param textSize    文字的大小dp
     * @param textColor   文字的颜色
     * @param bgColor     背景颜色
     * @param typeface    字体
     * @param lineSpace   行间距
     * @param alignment   对齐方式include {@link Paint.Align#LEFT}, {@link Paint.Align#CENTER} and
     *                    {@link Paint.Align#RIGHT}.
     * @param layoutWidth 总体留出的宽度
     * @param frameWidth  总体留出的高度
     * @param offsetX     X轴的偏移量
     * @param offsetY     Y轴的偏移量
     * @return 字体产生的bitmap
     */
    public static Bitmap renderTextWithLayout(
        final Context context, final String text, int textSize, final int textColor, final int bgColor,
        final Typeface typeface, final float lineSpace, final int alignment, int layoutWidth, final int frameWidth,
        final int offsetX,
        final int offsetY) {

        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (context != null) {
            textSize = (int) DisplayUtils.dpToPx(context, textSize);
        }
        final TextPaint paint = new TextPaint();
        int width = 0;
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Each piece becomes one drawn line. String.split drops trailing empty pieces, so a final
        // newline adds no blank line, but an empty piece between two newlines stays as a blank
        // line of full height.
        final String[] arr = text.split("\n");

        int textlength;

        for (final String item : arr) {
            // Empty lines are skipped when measuring width but still count toward the bitmap
            // height below.
            if (!TextUtils.isEmpty(item)) {
                final float boundWith = paint.measureText(item);
                final Rect boundsRect = new Rect();
                paint.getTextBounds(item, 0, item.length(), boundsRect);
                // rect本身是会空出一点的
                final float boundHeight = boundWith > boundsRect.width() ? boundWith : boundsRect.width();
                if (width < boundHeight) {
                    width = (int) Math.ceil(boundHeight);
                }
            }

        }
        // layoutWidth widens the bitmap beyond the widest line without being split between the
        // sides, so with left alignment all of it ends up on the right.
        width = width + layoutWidth;
        // 根据对齐方式计算文本在bitmap中的x坐标
        Paint.Align align;
        int alignX = 0;
        // With CENTER or RIGHT, the paint draws text centred on x or ending at x, so x is the
        // middle or the right edge of the bitmap. Any other ordinal falls back to LEFT at x = 0.
        if (alignment == Paint.Align.CENTER.ordinal()) {
            align = Paint.Align.CENTER;
            alignX = width / 2;
        } else if (alignment == Paint.Align.RIGHT.ordinal()) {
            align = Paint.Align.RIGHT;
            alignX = width;
        } else {
            align = Paint.Align.LEFT;
            alignX = 0;
        }
        paint.setTextAlign(align);
        alignX = alignX + offsetX;

        // Reserves 20% of the pixel text size, truncated and then doubled, as room below the
        // baseline. For textSize 50, blankCount is 10 * 2 = 20 and each line is 70 pixels tall.
        int blankCount = (int) (textSize * 0.2f) * 2;
        final int lineHeight = textSize + blankCount;

        final int arrLength = arr.length;
        // Lines are stacked with lineSpace between neighbours, and frameWidth is added at the end.
        // For example, two lines of height 70 with lineSpace 5 give ceil(1 * 5) + 70 * 2 + 0 = 145
        // pixels.
        final int height = (int) Math.ceil((arrLength - 1) * lineSpace) + lineHeight * arrLength + frameWidth;
        // Width is zero when no line has measurable width and layoutWidth adds none. Returning
        // null avoids asking Bitmap.createBitmap for a zero-sized bitmap, which it rejects.
        if (width == 0 || height == 0) {
            return null;
        }
        int count = arr.length;
        final Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(mBitmap);

        // Fills the bitmap with the background colour split into its alpha, red, green and blue
        // parts; with alpha 0, the fill leaves the new bitmap transparent.
        textlength = Color.alpha(bgColor);
        int r = Color.red(bgColor);
        int g = Color.green(bgColor);
        int b = Color.blue(bgColor);
        canvas.drawARGB(textlength, r, g, b);
        for (int i = 0; i < count; i++) {
            int baseline = (int) Math.ceil((lineHeight + lineSpace) * i);
            String subText = arr[i];
            int baselineY = baseline + lineHeight - blankCount + offsetY;

            canvas.drawText(subText, alignX, baselineY, paint);
        }

        return mBitmap;
    }

    /**
     * 根据{@link #renderText(String, int, int, int, Typeface)}转换bitmap,生成后在path中保存文件
     *
     * @param path      需要保存的文件路径
     * @param fontSize  文字的大小
     * @param textColor 文字的颜色
     * @param bgColor   背景的颜色
     * @param typeface  字体
     * @return 是否生成成功, 成功为true
     */
    @Keep
    public static boolean generateImageByText(final String path, final String text, final int fontSize,
        final int textColor,
        final int bgColor,
        final Typeface typeface) {
        // Renders with no extra line spacing and left alignment; fontSize is treated as dp once
        // init has run.
        Bitmap textBitmap = renderText(text, fontSize, textColor, bgColor,
            typeface);
        // A null bitmap, from empty text or zero-sized output, reports failure.
        if (textBitmap != null && !textBitmap.isRecycled()) {
            final File pngFile = new File(path);
            try {
                // The boolean result is ignored, so an existing file is reused, and the stream
                // below overwrites it.
                pngFile.createNewFile();
            } catch (IOException e) {
                return false;
            }

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(pngFile);
            } catch (FileNotFoundException e) {
                return false;
            }

            // PNG is lossless, so the quality value of 100 does not change the output.
            textBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            boolean error = false;
            try {
                fos.flush();
            } catch (IOException e) {
                error = true;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return !error;
        }
        return false;
    }

    @Keep
    public static Bitmap createWhiteLineBitmap(final int width, final int height) {
        // Both sizes must be positive for Bitmap.createBitmap; the whole bitmap is then filled
        // with opaque white.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(255, 255, 255, 255);
        return bitmap;
    }
}
