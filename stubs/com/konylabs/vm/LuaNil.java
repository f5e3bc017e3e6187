// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.vm;

/** The script's nil value. */
public class LuaNil {
    public static final LuaNil nil = new LuaNil();
}
