package unnamed;

import com.renvozo.partynow.framework.model.bean.ArCategory;

import java.util.List;

/**
 * Event: the AR categories changed, either the built-in ones written to the database or a list
 * loaded from the server (then held here).
 */
public class ArCategoryGroup {
    private final boolean loaded;
    /**
     * Null until setCategories is called; the built-in case carries no list.
     */
    private List<ArCategory> categories;

    public ArCategoryGroup(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * The list came from the server.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public List<ArCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ArCategory> categories) {
        this.categories = categories;
    }
}
