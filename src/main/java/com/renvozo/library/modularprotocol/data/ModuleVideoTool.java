/*
 * Holds, as a public mutable static string, a fully qualified class name.
 */
package com.renvozo.library.modularprotocol.data;

public class ModuleVideoTool {

    public static String value = "com.renvozo.partynow.videotool.modularprotocol.VideoToolModuleService";

}
