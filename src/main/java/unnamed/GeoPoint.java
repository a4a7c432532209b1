package unnamed;

/**
 * A position; its text form is "longitude,latitude".
 */
public class GeoPoint {
    private final double longitude;
    private final double latitude;

    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Null when the text is not of that form.
     */
    public static GeoPoint parse(String text) {
        // Longitude comes first: "1.5,2" gives longitude 1.5 and latitude 2. Any count of parts
        // other than two, or a part that is no number, gives null.
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new GeoPoint(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
