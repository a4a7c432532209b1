package unnamed;

/**
 * The signed-in Facebook user as kept by FacebookSessionStore; gender is "1" male, "2" other.
 */
public class FacebookUser {
    public String id;
    public String name;
    public String gender;
    public String link;
    public String locationId;
    public String city;
    public String country;
}
