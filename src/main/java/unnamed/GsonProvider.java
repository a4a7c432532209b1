/*
 * Shares one pretty-printing Gson, built lazily and thread-safely by the holder class on first
 * use.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

    public static Gson getGson() {
        return GsonHolder.gson;
    }

    static class GsonHolder{
        private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    }

}
