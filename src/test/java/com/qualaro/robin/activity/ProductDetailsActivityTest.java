/*
 * Drives ProductDetailsActivity under Robolectric with products whose images are files in a
 * temporary folder, named by file URIs. It checks the pages, the zoom dialog, inline and outside
 * video playback, and the video switch. Glide loads images off the main thread, so image checks
 * poll through waitFor. Player changes are checked after idling the main looper. start sets
 * controller, activity and pager for the helpers.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.core.model.AppFeatures;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quicktwoship.R;
import com.qualaro.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {
    /**
     * Base64 bytes that the first test writes as b.gif, for which it expects Glide to produce a
     * GifDrawable.
     */
    private static final String GIF = "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";

    /**
     * Each test gets a fresh folder, deleted afterwards, so file names only need to be unique
     * within a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<ProductDetailsActivity> controller;
    private ProductDetailsActivity activity;
    private ViewPager pager;

    /**
     * productVideoEnabled is static and outlives a test, so a test that turns it off must not leak
     * that into the next.
     */
    @After
    public void enableVideo() {
        AppFeatures.productVideoEnabled = true;
    }

    @Test
    public void extraImagesArePagedAndEachIsLoaded() throws IOException {
        start("{\"imageUrl\":\"" + png("main.png", Color.BLUE) + "\",\"extraImages\":[{\"url\":\"" + png("a.png", Color.RED)
                + "\"},{\"url\":\"" + write("b.gif", Base64.decode(GIF, Base64.DEFAULT)) + "\"}]}");
        // Two extra images give two pages; the main imageUrl gets no page of its own here.
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> shows(image(0), Color.RED) && image(1).getDrawable() instanceof GifDrawable);
    }

    @Test
    public void productWithoutExtraImagesShowsItsImageUrl() throws IOException {
        // With no extraImages the product still has one page, showing imageUrl.
        start("{\"imageUrl\":\"" + png("main.png", Color.BLUE) + "\"}");
        assertEquals(1, pager.getAdapter().getCount());
        waitFor(() -> shows(image(0), Color.BLUE));
    }

    @Test
    public void tapOnImageOpensZoomDialogThatCloseDismisses() throws IOException {
        start("{\"imageUrl\":\"" + png("main.png", Color.BLUE) + "\",\"extraImages\":[{\"url\":\"" + png("a.png", Color.RED) + "\"}]}");
        // A tap on the page image is expected to open a dialog showing the same image in
        // R.id.selected_image.
        image(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> shows(dialog.findViewById(R.id.selected_image), Color.RED));
        dialog.findViewById(R.id.close_img).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void directVideoPlaysInlinePausesOnPageChangeOrScreenPauseAndResumesOnRefresh() throws Exception {
        // An empty file is enough here: the test checks the player's media item and play flag, not
        // decoded frames.
        String video = write("clip.mp4", new byte[0]);
        start("{\"extraImages\":[{\"url\":\"" + png("a.png", Color.RED) + "\",\"altString\":\"Video\",\"video_src\":\"" + video
                + "\"},{\"url\":\"" + png("b.png", Color.BLUE) + "\"},{\"url\":\"" + png("c.png", Color.GREEN) + "\"}]}");
        View page = pager.getChildAt(0);
        View overlay = page.findViewById(R.id.video_overlay_image);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // This image has video_src and no youtube_id, so the overlay is expected to play it inline
        // in place of the image.
        overlay.performClick();

        assertEquals(View.GONE, image(0).getVisibility());
        View frame = page.findViewById(R.id.aspectratiolayout);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Measures the frame at an exact 400 px width; the unspecified height is replaced by one
        // derived from the frame's ratio.
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The expected ratio is productImageHeight over screen width, which is 5/4, so 400 px
        // gives 500.
        assertEquals(Math.round(400 * ProductDetailsActivity.productImageHeight / screenWidth), frame.getMeasuredHeight());
        Player player = ((PlayerView) page.findViewById(R.id.player_view)).getPlayer();
        assertEquals(Uri.parse(video), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());

        // Page 0 stays alive one page away, since ViewPager keeps one page on each side by
        // default, so the same player can be checked after the move.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.getPlayWhenReady());
        View refresh = page.findViewById(R.id.refresh_image);
        assertEquals(View.VISIBLE, refresh.getVisibility());

        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.GONE, refresh.getVisibility());

        // Pausing the controller runs onPause, which stops every player the activity was told
        // about.
        controller.pause();
        assertFalse(player.getPlayWhenReady());

        // Two pages on, the video's page is destroyed and its player released.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // ExoPlayer's playback thread ends when the player is released; join waits up to five
        // seconds for it.
        Thread playback = ((ExoPlayer) player).getPlaybackLooper().getThread();
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void youtubeVideoOpensOutsideTheApp() throws IOException {
        // The alt text holds "video" and the image has a youtube_id, so the overlay opens a
        // YouTube watch URL built from that id.
        start("{\"extraImages\":[{\"url\":\"" + png("a.png", Color.RED) + "\",\"altString\":\"Product video\",\"youtube_id\":\"abc123\"}]}");
        pager.getChildAt(0).findViewById(R.id.video_overlay_image).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc123", started.getDataString());
    }

    @Test
    public void overlayStaysHiddenWithVideoDisabled() throws IOException {
        AppFeatures.productVideoEnabled = false;
        start("{\"extraImages\":[{\"url\":\"" + png("a.png", Color.RED) + "\",\"altString\":\"Video\",\"youtube_id\":\"abc123\"}]}");
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.video_overlay_image).getVisibility());
    }

    private void start(String productJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra(ProductDetailsActivity.EXTRA_PRODUCT, productJson);
        // setup() runs create through visible, so the pager's first pages exist when start
        // returns.
        controller = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
        activity = controller.get();
        pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The product image of a page; the pager adds the first page, then the one after it. */
    private ImageView image(int page) {
        return pager.getChildAt(page).findViewById(R.id.product_image);
    }

    /** Whether the view shows an image of that colour; of a crossfade, the image it fades to. */
    private static boolean shows(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 of a crossfade is the image being faded to; layer 0 is what it fades from.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Checks only pixel (0,0), which is enough because the test images are filled with one
        // colour.
        return drawable != null && UiUtils.drawableToBitmap(drawable).getPixel(0, 0) == color;
    }

    private String png(String name, int color) throws IOException {
        // 8 by 10 pixels, the 4:5 shape of product images, filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(8, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return write(name, out.toByteArray());
    }

    private String write(String name, byte[] bytes) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file).toString();
    }

    /** Runs the main looper until Glide's threads have delivered what the condition waits for. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds with a 10 ms sleep, about five seconds plus idle time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs tasks posted to the main looper, which is where Glide delivers finished
            // loads to the views.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("not loaded in time");
    }
}
