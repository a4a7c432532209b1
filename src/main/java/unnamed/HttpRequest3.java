package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request for a video made to the cache: the video's url, the byte to start at, the headers to
 * send its server, and whether the url may be dispatched to other addresses.
 */
public class HttpRequest3 {
    /**
     * Captures only the start of "bytes=N-"; any end offset after the dash is ignored.
     */
    private static final Pattern RANGE = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");

    public final String uri;
    public final Map<String, String> headers;
    public boolean cacheable;
    public long rangeOffset;
    public boolean partial;

    public HttpRequest3(String uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    /**
     * Reads a player's request: "GET /<encoded url> HTTP/1.1" and its Range header.
     */
    public static HttpRequest3 read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = reader.readLine();
        if (line == null || line.split(" ").length < 2) {
            throw new IOException("Bad request: " + line);
        }
        HttpRequest3 request = new HttpRequest3(Uri.decode(line.split(" ")[1].substring(1)), null);
        // The header block ends at a blank line or at end of stream.
        while (!TextUtils.isEmpty(line = reader.readLine())) {
            Matcher matcher = RANGE.matcher(line);
            // A suffix range such as "bytes=-500" has an empty group and leaves offset 0 and
            // partial false.
            if (matcher.find() && !matcher.group(1).isEmpty()) {
                request.rangeOffset = Long.parseLong(matcher.group(1));
                request.partial = true;
            }
        }
        return request;
    }
}
