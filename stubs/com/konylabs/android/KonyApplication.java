// Stands in for the host's class: the script runtime that loads this plug-in is served by no registry.
package com.konylabs.android;

public class KonyApplication {
    private static final Logger logger = new Logger();

    public static Logger getKonyLoggerInstance() {
        return logger;
    }

    public static class Logger {
        /** Prints the level, tag and message on stderr. */
        public void ѝ045D045D045D045Dѝ045D045D(int level, String tag, String message) {
            System.err.println(level + " " + tag + ": " + message);
        }
    }
}
