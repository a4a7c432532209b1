/*
 * Holds one constant string, read by reflection in WebCoreInitializer.getSdkVersionName.
 */
package unnamed;

public final class VersionInfo {
    public static final String a = "v3.5.0.1004_43500";
}
