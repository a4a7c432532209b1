/*
 * Mutable holder for a named list of items; setItems stores the given list reference itself, not a
 * copy.
 */
package unnamed;

import java.util.List;

public class ListConfig<T> {

    protected List<T> items;
    protected String name;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> list) {
        this.items = list;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
