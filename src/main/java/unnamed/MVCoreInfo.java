/*
 * Holds one public, mutable static string naming the module.
 */
package unnamed;

public class MVCoreInfo {
    public static String moduleName = "MTMVCore";
}
