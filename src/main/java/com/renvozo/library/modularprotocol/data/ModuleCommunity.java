/*
 * Holds, as a public mutable static string, a fully qualified class name.
 */
package com.renvozo.library.modularprotocol.data;

public class ModuleCommunity {
    public static String value = "com.renvozo.partynow.community.modularprotocol.CommunityModuleService";
}
