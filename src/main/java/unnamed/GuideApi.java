/*
 * Guide request class whose base URL is fixed when the class loads.
 */
package unnamed;

public class GuideApi extends BaseRequest2 {
    private static final String guideUrl = ApiHost.getApiHost() + "/guide";

}
