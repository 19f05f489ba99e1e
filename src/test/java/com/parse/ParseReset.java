package com.parse;

/**
 * Lets each test start Parse afresh: Robolectric makes a new Application for every test, while
 * Parse keeps its state in statics.
 */
public final class ParseReset {

    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
