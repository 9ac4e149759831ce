package app.core.model;

public class AppConstants {
    /** A product video fills its frame, cropping what does not fit. */
    public static final boolean PRODUCT_VIDEO_ASPECT_FILL = true;
}
