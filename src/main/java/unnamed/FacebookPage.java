/*
 * Plain holder for a Facebook page's access token, category, name and id in public fields;
 * toString prints all four, the token in full.
 */
package unnamed;

/**
 * Represents a Facebook page.
 */
public class FacebookPage
{
    public String accessToken;
    public String category;
    public String name;
    public String id;

    @Override
    public String toString()
    {
        return "FacebookPage{" +
                "accessToken='" + accessToken + '\'' +
                ", category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
