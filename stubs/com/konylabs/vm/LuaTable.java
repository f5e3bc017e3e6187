// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.vm;

import java.util.Vector;

/** A script table; list holds its entries in order. */
public class LuaTable {
    public Vector list = new Vector();
}
