package app.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as Gson reads it from the product JSON: its main image URL and its extra images,
 * some of which may be videos.
 */
public class Product {
    private String imageUrl;
    public List<ExtraImage> extraImages = new ArrayList<>();

    public String getImageUrl() {
        return imageUrl;
    }

    public List<ExtraImage> getExtraImages() {
        return extraImages;
    }

    public static class ExtraImage {
        public String url;
        public String altString;
        public String video_src;
        public String youtube_id;
    }
}
