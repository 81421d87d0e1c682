package mail139.launcher.utils;

/**
 * Settings of the app's looks and its launch ad.
 */
public final class SkinManager {
    private SkinManager() {
    }

    public static final class Config {
        /** The launch ad's feed (JSON with the web_160 / web_159 slots). */
        public static String adUrl = "https://assets.example/adsvr/launch";
    }
}
