/*
 * Holds, as a public mutable static string, a fully qualified class name.
 */
package com.renvozo.library.modularprotocol.data;

public class ModuleApp {

    public static String value = "com.renvozo.partynow.modularprotocol.AppModuleService";
}
