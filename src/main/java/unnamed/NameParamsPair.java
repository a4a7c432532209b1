/*
 * Pairs a name with a string-to-string parameter map; the map is stored and handed back as given,
 * not copied.
 */
package unnamed;

import java.util.HashMap;

public class NameParamsPair {
    private String name;
    private HashMap<String, String> params;

    public NameParamsPair(String name, HashMap<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return this.name;
    }

    public HashMap<String, String> getParams() {
        return this.params;
    }
}
