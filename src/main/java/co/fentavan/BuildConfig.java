package co.fentavan;

/**
 * The build's constants; this build is the free flavor.
 */
public final class BuildConfig {
    public static final String FLAVOR = "free";
}
