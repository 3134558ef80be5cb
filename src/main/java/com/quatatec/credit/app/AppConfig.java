package com.quatatec.credit.app;

/**
 * Device values filled in by App.onCreate.
 */
public class AppConfig {
    /**
     * Screen height in pixels.
     */
    public static int screenHeight;
}
