/*
 * Returns a constant version string; change it here to report another.
 */
package unnamed;

public class SdkVersion {
	public static String getVersion() {
		return "1.0.11";
	}


}
