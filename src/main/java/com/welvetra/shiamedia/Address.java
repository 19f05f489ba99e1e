package com.welvetra.shiamedia;

/**
 * Addresses the app works with. InitializeParse sets the directory address from its setting;
 * ConnectActivity replaces them all from the "Links" rows on the Parse server.
 */
public class Address {

    /**
     * Set when this run made the user, so ConnectActivity shows the tutorial screens once.
     */
    public static boolean newuser = false;

    private static String PATH;
    private static String FBLINK;
    private static String MENULINK;
    private static String BANNERLINK;
    private static String BANNER;

    public static String getPATH() {
        return PATH;
    }

    public static void setPATH(String PATH) {
        Address.PATH = PATH;
    }

    public static String getFBLINK() {
        return FBLINK;
    }

    public static void setFBLINK(String FBLINK) {
        Address.FBLINK = FBLINK;
    }

    public static String getMENULINK() {
        return MENULINK;
    }

    public static void setMENULINK(String MENULINK) {
        Address.MENULINK = MENULINK;
    }

    public static String getBANNERLINK() {
        return BANNERLINK;
    }

    public static void setBANNERLINK(String BANNERLINK) {
        Address.BANNERLINK = BANNERLINK;
    }

    public static String getBANNER() {
        return BANNER;
    }

    public static void setBANNER(String BANNER) {
        Address.BANNER = BANNER;
    }
}
