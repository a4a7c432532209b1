/*
 * Static entry point that initializes the filter effect configuration with an Android context.
 */
package unnamed;

import android.content.Context;

import com.renvozo.core.mvFilterEffect.MTFilterEffectConfig;

public class FilterEffectInit {

        public static void initFilterEffect(Context context) {
            MTFilterEffectConfig.init(context);
        }
}
