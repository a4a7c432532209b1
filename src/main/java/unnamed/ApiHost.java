package unnamed;

public class ApiHost {

    public static final String TAG = ApiHost.class.getSimpleName();

    /**
     * Default used until initHostApi runs.
     */
    private static String apiHost = "https://api.service.example";

    /**
     * Same host mapping as DbHelper.getDBName2: 2 is beta, 0 is production, any other alpha value
     * is the pre host, which uses plain http.
     */
    public static void initHostApi() {
        boolean isAlpha = AppConfigure.isAlphaChannel();
        PartyLog.debug(TAG, "initHostApi : isAlpha=" + isAlpha);
        if (isAlpha) {
            int host = AppConfigure.getApiHost();
            if (host == 2) {
                apiHost = "https://betaapi.service.example";
            } else if (host == 0) {
                apiHost = "https://api.service.example";
            } else {
                apiHost = "http://preapi.service.example";
            }
        } else {
            apiHost = "https://api.service.example";
        }
    }


    /**
     * Points the app at another API server, e.g. a local one in tests. The request classes build
     * their URLs once, when first loaded, so this must run before they are used.
     */
    public static void setApiHost(String host) {
        apiHost = host;
    }

    public static String getApiHost() {
        return apiHost;
    }
}
