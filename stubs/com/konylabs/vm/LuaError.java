// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.vm;

/** An error that reaches the script, with a numeric code that the script can read. */
public class LuaError extends RuntimeException {
    public final int code;

    public LuaError(int code, String name, String message) {
        super(message);
        this.code = code;
    }
}
