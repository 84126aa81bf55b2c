package map.predict;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
