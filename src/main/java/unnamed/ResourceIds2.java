/*
 * Holds integer resource identifiers as public static final constants, grouped into nested classes
 * by resource kind: styleable attribute arrays, strings, layouts, integers, view ids, drawables,
 * dimensions and colors. Every member is static, so each nested class is used through its name and
 * the public no-argument constructors add nothing. Only the styleable group has structure beyond
 * single values: arrays plus index constants that name positions within those arrays.
 */
package unnamed;

public final class ResourceIds2 {
    /**
     * Pairs each attribute array with named indexes; a constant whose name starts with FontFamily_
     * or FontFamilyFont_ is a position within the matching array, not an identifier itself.
     */
    public static final class StyleableRes {

        /**
         * Six entries, read at positions 0 through 5, which are named by the FontFamily_ constants
         * below.
         */
        public static final int FontFamily[] = {
            2130903249, 2130903250, 2130903251, 2130903252, 2130903253, 2130903254
        };
        /**
         * Three entries, whose positions 0, 1 and 2 are named FontFamilyFont_font,
         * FontFamilyFont_fontStyle and FontFamilyFont_fontWeight.
         */
        public static final int FontFamilyFont[] = {
            2130903247, 2130903255, 2130903256
        };
        /**
         * Example: FontFamilyFont[FontFamilyFont_fontStyle] reads FontFamilyFont[1], the array's
         * second entry.
         */
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * These six indexes follow the order of the FontFamily array, so they must change along
         * with it.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;


        public StyleableRes() {
        }
    }

    /**
     * A single string identifier.
     */
    public static final class StringRes {

        public static final int status_bar_notification_info_overflow = 2131558698;


        public StringRes() {
        }
    }

    /**
     * Identifiers for six layouts, one constant per name.
     */
    public static final class LayoutRes {

        public static final int notification_action = 2131361858;
        public static final int notification_action_tombstone = 2131361859;
        public static final int notification_template_custom_big = 2131361866;
        public static final int notification_template_icon_group = 2131361867;
        public static final int notification_template_part_chronometer = 2131361871;
        public static final int notification_template_part_time = 2131361872;


        public LayoutRes() {
        }
    }

    /**
     * A single integer resource identifier.
     */
    public static final class IntegerRes {

        public static final int status_bar_notification_info_maxnum = 2131296261;


        public IntegerRes() {
        }
    }

    /**
     * View identifiers, referenced by name rather than by number.
     */
    public static final class IdRes {

        public static final int action_container = 2131230743;
        public static final int action_divider = 2131230745;
        public static final int action_image = 2131230746;
        public static final int action_text = 2131230752;
        public static final int actions = 2131230753;
        public static final int async = 2131230763;
        public static final int blocking = 2131230767;
        public static final int chronometer = 2131230799;
        public static final int forever = 2131230879;
        public static final int icon = 2131230899;
        public static final int icon_group = 2131230900;
        public static final int info = 2131230904;
        public static final int italic = 2131230907;
        public static final int line1 = 2131230915;
        public static final int line3 = 2131230916;
        public static final int normal = 2131230940;
        public static final int notification_background = 2131230941;
        public static final int notification_main_column = 2131230942;
        public static final int notification_main_column_container = 2131230943;
        public static final int right_icon = 2131230962;
        public static final int right_side = 2131230963;
        public static final int text = 2131231004;
        public static final int text2 = 2131231005;
        public static final int time = 2131231009;
        public static final int title = 2131231010;


        public IdRes() {
        }
    }

    /**
     * Drawable identifiers, one per name.
     */
    public static final class DrawableRes {

        public static final int notification_action_background = 2131165419;
        public static final int notification_bg = 2131165420;
        public static final int notification_bg_low = 2131165421;
        public static final int notification_bg_low_normal = 2131165422;
        public static final int notification_bg_low_pressed = 2131165423;
        public static final int notification_bg_normal = 2131165424;
        public static final int notification_bg_normal_pressed = 2131165425;
        public static final int notification_icon_background = 2131165426;
        public static final int notification_template_icon_bg = 2131165427;
        public static final int notification_template_icon_low_bg = 2131165428;
        public static final int notification_tile_bg = 2131165429;
        public static final int notify_panel_notification_icon_bg = 2131165430;


        public DrawableRes() {
        }
    }

    /**
     * Dimension identifiers, one per name.
     */
    public static final class DimenRes {

        public static final int compat_button_inset_horizontal_material = 2131099780;
        public static final int compat_button_inset_vertical_material = 2131099781;
        public static final int compat_button_padding_horizontal_material = 2131099782;
        public static final int compat_button_padding_vertical_material = 2131099783;
        public static final int compat_control_corner_material = 2131099784;
        public static final int notification_action_icon_size = 2131099811;
        public static final int notification_action_text_size = 2131099812;
        public static final int notification_big_circle_margin = 2131099813;
        public static final int notification_content_margin_start = 2131099814;
        public static final int notification_large_icon_height = 2131099815;
        public static final int notification_large_icon_width = 2131099816;
        public static final int notification_main_column_padding_top = 2131099817;
        public static final int notification_media_narrow_margin = 2131099818;
        public static final int notification_right_icon_size = 2131099819;
        public static final int notification_right_side_padding_top = 2131099820;
        public static final int notification_small_icon_background_padding = 2131099821;
        public static final int notification_small_icon_size_as_large = 2131099822;
        public static final int notification_subtext_size = 2131099823;
        public static final int notification_top_pad = 2131099824;
        public static final int notification_top_pad_large_text = 2131099825;


        public DimenRes() {
        }
    }

    /**
     * Color identifiers, one per name.
     */
    public static final class ColorRes {

        public static final int notification_action_color_filter = 2131034278;
        public static final int notification_icon_bg_color = 2131034279;
        public static final int ripple_material_light = 2131034290;
        public static final int secondary_text_default_material_light = 2131034292;


        public ColorRes() {
        }
    }


}
