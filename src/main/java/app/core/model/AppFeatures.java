package app.core.model;

/** Feature switches of the app. */
public class AppFeatures {
    /** Product pages show video overlays and play videos. */
    public static boolean productVideoEnabled = true;
}
