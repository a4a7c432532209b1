/*
 * Initializes the two text-effect libraries with one Context, calling TextEffectUtils first and
 * then MTTextConfig.
 */
package unnamed;

import android.content.Context;

import com.renvozo.core.mvtexttemplate.MTTextConfig;
import com.renvozo.library.editor.texteffect.tools.TextEffectUtils;

/**
 * Init model of texteffect
 */
public class TextEffectInitializer {
    public static void initTextEngine(Context context) {
        TextEffectUtils.init(context);
        MTTextConfig.init(context);
    }
}
