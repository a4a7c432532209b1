package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a ColorStateList from a selector XML. Each item supports both android:alpha and a
 * separate alpha attribute.
 */
final class ColorStateListInflater {
  /**
   * Create a ColorStateList from an XML document.
   *
   * @param r         Resources against which the ColorStateList should be
   *                  inflated.
   * @param parser    Parser for the XML document defining the
   *                  ColorStateList.
   * @param theme     Optional theme to apply to the color state list, may be
   *                  {@code null} to ignore the theme attributes.
   */
  public static ColorStateList createFromXml(Resources r, XmlPullParser parser,
      Resources.Theme theme) throws IOException, XmlPullParserException {

    final AttributeSet attrs = Xml.asAttributeSet(parser);
    int type;
    // Skips to the first start tag. A document with no start tag throws below.
    while ((type = parser.next()) != XmlPullParser.START_TAG
        && type != XmlPullParser.END_DOCUMENT) {
      // Seek parser to start tag.
    }

    if (type != XmlPullParser.START_TAG) {
      throw new XmlPullParserException("No start tag found");
    }

    return createFromXmlInner(r, parser, attrs, theme);
  }

  /**
   * Create from inside an XML document. Called on a parser positioned at
   * a tag in an XML document, tries to create a ColorStateList from that tag.
   *
   * @return A new color state list for the current tag.
   * @throws XmlPullParserException if the current tag is not &lt;selector>
   */
  private static ColorStateList createFromXmlInner(Resources r,
      XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
      throws XmlPullParserException, IOException {

    final String name = parser.getName();
    // The root tag must be "selector". Anything else throws with the parser position.
    if (!name.equals("selector")) {
      throw new XmlPullParserException(
          parser.getPositionDescription() + ": invalid color state list tag " + name);
    }

    return inflate(r, parser, attrs, theme);
  }


  /**
   * Inflates a ColorStateList from the contents of an XML "selector" element.
   */
  private static ColorStateList inflate(Resources r, XmlPullParser parser,
      AttributeSet attrs, Resources.Theme theme)
      throws XmlPullParserException, IOException {

    // Only direct children of the selector are read as items. Deeper tags and non-item tags are
    // skipped.
    final int innerDepth = parser.getDepth() + 1;

    // Room for 20 entries to begin with. The result is copied into exact-size arrays at the end.
    int[][] stateSpecList = new int[20][];
    int[] colorList = new int[stateSpecList.length];
    int listSize = 0;

    int type;
    int depth;
    int color = 0;

    // Stops at end of document or at the selector's end tag, whose depth is below innerDepth.
    while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
        && ((depth=parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG)) {

      if (type != XmlPullParser.START_TAG) {
        continue;
      }

      if (depth > innerDepth || !parser.getName().equals("item")) {
        continue;
      }

      final TypedArray a = obtainAttributes(r, theme, attrs,
          R.styleable.ColorStateListItem);

      // Items without a color get this default.
      color = a.getColor(R.styleable.ColorStateListItem_android_color, 0xffff00ff);

      float alphaMod = 1.0f;
      // Extract the alpha from the item. Try the standard Android attribute first,
      // and if that's not present try our custom value.
      if (a.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
        alphaMod = a.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
      } else if (a.hasValue(R.styleable.ColorStateListItem_alpha)) {
        alphaMod = a.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
      }

      // Recycled here; the loop below reads state attributes from attrs, not from the TypedArray.
      a.recycle();

      // Parse all unrecognized attributes as state specifiers.
      int j = 0;
      final int numAttrs = attrs.getAttributeCount();
      int[] stateSpec = new int[numAttrs];
      for (int i = 0; i < numAttrs; i++) {
        final int stateResId = attrs.getAttributeNameResource(i);
        // Recognized attributes are ignored here; they are handled separately.
        if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
            && stateResId != R.attr.alpha) {
          // A true state stores +id and a false state stores -id, meaning that state must not be
          // set.
          stateSpec[j++] = attrs.getAttributeBooleanValue(i, false) ? stateResId : -stateResId;
        }
      }

      // Trimmed to the j states actually stored.
      stateSpec = StateSet.trimStateSet(stateSpec, j);
      color = modulateAlpha(color, alphaMod);

      if (listSize != 0 && stateSpec.length == 0) {
      }
      // Items are kept in document order.
      colorList = ArrayUtils.appendInt(colorList, listSize, color);
      stateSpecList = ArrayUtils.append(stateSpecList, listSize, stateSpec);
      listSize++;
    }

    // An empty selector gives a list with no entries.
    final int[] colors = new int[listSize];
    final int[][] stateSpecs = new int[listSize][];
    System.arraycopy(colorList, 0, colors, 0, listSize);
    System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
    return new ColorStateList(stateSpecs, colors);
  }

  private static TypedArray obtainAttributes(Resources res,
      Resources.Theme theme, AttributeSet set, int[] attrs) {
    // With no theme, theme attributes in items are not resolved.
    if (theme == null) {
      return res.obtainAttributes(set, attrs);
    }

    return theme.obtainStyledAttributes(set, attrs, 0, 0);
  }

  /**
   * Modulates the alpha channel of the given color.
   *
   * @param baseColor  The base color.
   * @param alphaMod   An alpha modulation value, in the range [0, 1].
   * @return A color with a modulated alpha value.
   */
  private static int modulateAlpha(int baseColor, float alphaMod) {
    final int baseAlpha = Color.alpha(baseColor);
    // Example: base alpha 255 with alphaMod 0.5 gives round(127.5) = 128.
    final int alpha = Math.round(baseAlpha * alphaMod);
    return ColorUtils.setAlphaComponent(baseColor, alpha);
  }
}
