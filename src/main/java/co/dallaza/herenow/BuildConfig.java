package co.dallaza.herenow;

public final class BuildConfig {
    public static final String VERSION_NAME   = "1.0.12";
    public static final int    VERSION_CODE   = 13;
    public static final String BUILD_TYPE     = "debug";
    public static final String BUILD_TIME     = "2026-05-29 05:23:04";
    public static final String APPLICATION_ID = "co.dallaza.herenow";
    public static final boolean DEBUG         = Boolean.parseBoolean("true");
}
