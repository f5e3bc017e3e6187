// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.js.api;

/** The base class of script objects. */
public class KonyJSObject {
    /** The native delegate handle. */
    protected long ИИ0418ИИИ0418И;
}
