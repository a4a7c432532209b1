/*
 * A ListConfig whose items are BaseFilterEntity filter entries.
 */
package unnamed;

import com.renvozo.partynow.videotool.model.BaseFilterEntity;

public class BasicFilterConfig extends ListConfig<BaseFilterEntity> {
}
