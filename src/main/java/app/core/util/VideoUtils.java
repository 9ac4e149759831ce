package app.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.core.model.Product;

import com.quicktwoship.R;

import java.util.Locale;

import org.json.JSONObject;

/** Videos among a product's extra images: which pages show one, and how they open. */
public class VideoUtils {

    /** An extra image's alt text marks a video when it holds the word "video", in any case. */
    public static boolean hasVideo(String altText) {
        return altText != null && altText.toLowerCase(Locale.ROOT).contains("video");
    }

    /** Shows the play overlay of a video page. */
    public static void showVideoOverlay(JSONObject productJson, ImageView overlay, Context context, Product product, String altText) {
        overlay.setImageResource(R.drawable.ic_baseline_play_arrow_36);
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the video of the extra image whose altString is altText outside the app: its YouTube
     * id when it has one, else its video_src. Nothing opens when it has neither.
     */
    public static void openVideo(String altText, Context context, Product product) {
        for (Product.ExtraImage image : product.getExtraImages()) {
            if (image.altString == null || !image.altString.equals(altText)) {
                continue;
            }
            String url = image.video_src;
            if (image.youtube_id != null && !image.youtube_id.isEmpty()) {
                url = "https://www.youtube.com/watch?v=" + image.youtube_id;
            }
            if (url != null && !url.isEmpty()) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return;
        }
    }
}
