package unnamed;

/**
 * The signed-in Weibo user as kept by WeiboSessionStore; rawJson is the reply it was read from.
 */
public class WeiboUserInfo {
    public String screenName;
    public String gender;
    public String profileImageUrl;
    public String profileUrl;
    public String province;
    public String city;
    public String rawJson;
}
