package unnamed;

import com.renvozo.partynow.videotool.model.BaseFilterEntity;
import com.renvozo.partynow.videotool.model.FilterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filter list: read from the built-in filter configuration (BasicFilterConfigProvider)
 * and kept with the selected position for the filter bar and statistics.
 */
public class FilterListManager {
    private final FilterListListener listener;
    private ArrayList<FilterEntity> filters;
    private int selectedIndex;

    public FilterListManager(FilterListListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the configuration on the calling thread and hands the list to the listener.
     */
    public void loadFilters() {
        BasicFilterConfig config = BasicFilterConfigProvider.getInstance(BaseApplication.getInstance2()).ensureConfiguration();
        ArrayList<FilterEntity> list = new ArrayList<>();
        List<BaseFilterEntity> items = config != null ? config.getItems() : null;
        if (items != null) {
            for (BaseFilterEntity item : items) {
                FilterEntity filter = new FilterEntity();
                filter.filterId = item.getId();
                filter.name = item.getName();
                filter.nameEN = item.getNameEN();
                filter.nameTW = item.getNameTW();
                filter.thumb = item.getThumb();
                filter.bgColor = item.getBgColor();
                filter.configPath = item.getConfigPath();
                filter.materialDir = item.getMaterialDir();
                filter.noiseId = item.getNoiseId();
                filter.noiseConfigPath = item.getNoiseConfigCameraPath();
                list.add(filter);
            }
        }
        filters = list;
        if (listener != null) {
            listener.onFiltersChanged(list);
        }
    }

    public ArrayList<FilterEntity> getFilters() {
        return filters;
    }

    /**
     * Null for a position outside the list.
     */
    public FilterEntity getFilter(int position) {
        return filters != null && position >= 0 && position < filters.size() ? filters.get(position) : null;
    }

    /**
     * The position of the filter with this id, 0 (the first filter) when there is none.
     */
    public int indexOfFilterId(int filterId) {
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).filterId == filterId) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public String getSelectedStatisticsId() {
        return getStatisticsId2(selectedIndex);
    }

    public String getStatisticsId2(int position) {
        FilterEntity filter = getFilter(position);
        return filter != null ? filter.getStatisticsId() : null;
    }

    public interface FilterListListener {
        void onFiltersChanged(ArrayList<FilterEntity> filters);
    }
}
