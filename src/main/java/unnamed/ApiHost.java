package unnamed;

public class ApiHost {

    public static final String TAG = ApiHost.class.getSimpleName();

    /**
     * Names another API server for the whole process (e.g. a local one in tests). The request
     * classes build their URLs once, when first loaded, so the host must be known from the start.
     */
    private static final String HOST_PROPERTY = "partynow.api.host";

    /**
     * Default used until initHostApi runs.
     */
    private static String apiHost = System.getProperty(HOST_PROPERTY, "https://api.service.example");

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
        apiHost = System.getProperty(HOST_PROPERTY, apiHost);
    }


    public static String getApiHost() {
        return apiHost;
    }
}
