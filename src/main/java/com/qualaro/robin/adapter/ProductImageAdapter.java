/*
 * Supplies ViewPager pages for a product's media: one page per extra image, or a single page with
 * the product's default image when the extra list is empty. Each page inflates a template, builds
 * its own SimpleExoPlayer, and loads its picture through Glide, with GIFs detected by file
 * extension. Tapping the picture opens a full-screen zoom dialog. Tapping the video overlay either
 * plays a direct video inline or hands off to VideoUtils.openVideo. The inline path reads the
 * shared currentPosition rather than the tapped page's index, so the host must call
 * setCurrentPosition as pages change. Started players are tracked in playerViews, which are
 * reported to PlayerListener, paused together on page change and dropped in destroyItem.
 */
package com.qualaro.robin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.core.model.AppConstants;
import app.core.model.AppFeatures;
import app.core.model.Product;
import app.core.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quicktwoship.R;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.utils.UiUtils;
import com.qualaro.utils.ZoomableImageView;
import com.qualaro.widget.CustomFrameLayoutAspectRatio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductImageAdapter extends PagerAdapter {
    Context context;
    private Product product;
    private String defaultImageUrl;
    /**
     * Replaced by the constructor argument and drives getCount, image URL choice and loadMedia.
     * The alt text in instantiateItem and the checks in showFallback read product.extraImages
     * instead.
     */
    private List<Product.ExtraImage> extraImages = new ArrayList<>();
    /**
     * Copied once from ProductDetailsActivity.productImageHeight (truncated to int), so later
     * changes to that static value do not reach this adapter.
     */
    private int imageHeight = 0;
    private JSONObject productJson;
    /**
     * Index used by loadMedia, showFallback and playVideo to pick the extra image and the
     * playerViews key, whichever page triggered the call.
     */
    private int currentPosition;
    /**
     * Maps the currentPosition at start time to the PlayerView whose video was started. The
     * listener receives this same map object, not a copy.
     */
    HashMap<Integer,PlayerView> playerViews;
    private PlayerListener playerListener;

    /**
     * Called each time a video starts and each time a player switches to play-when-ready.
     */
    public interface PlayerListener {
        void onPlayersUpdated(HashMap<Integer, PlayerView> playerViews);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public ProductImageAdapter(Context context, Product product, List<Product.ExtraImage> extraImages, JSONObject productJson) {
        this.context = context;
        this.product = product;

        this.defaultImageUrl = product.getImageUrl();
        this.extraImages = extraImages;
        this.productJson = productJson;
        imageHeight = (int) ProductDetailsActivity.productImageHeight;
        playerViews = new HashMap<>();
    }

    /**
     * Sets play-when-ready to false on every tracked view, which makes each page's listener show
     * the play arrow. An exception stops the loop and is recorded.
     */
    private void pauseAllPlayers() {
        try {
            for (Map.Entry<Integer, PlayerView> entry : playerViews.entrySet()) {
                PlayerView playerView = entry.getValue();
                if (playerView != null) {
                    playerView.getPlayer().setPlayWhenReady(false);
                }
            }
        } catch (Exception e) {
            MyApplicationKt.recordException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Runs from loadMedia's catch and repeats its decision against product.getExtraImages(). A
     * non-empty video_src with an empty or null youtube_id plays inline; anything else opens the
     * video through VideoUtils. Exceptions here are only printed.
     */
    private void showFallback(String altText, ImageView productImage, ImageView videoOverlayImage, CustomFrameLayoutAspectRatio aspectRatioLayout, PlayerView playerView, SimpleExoPlayer player, ImageView refreshImage) {
        try {
            if (product.getExtraImages().get(currentPosition).video_src != null && !product.getExtraImages().get(currentPosition).video_src.equals("") && (product.getExtraImages().get(currentPosition).youtube_id == null || product.getExtraImages().get(currentPosition).youtube_id.equals(""))){
                if (product.getExtraImages().get(currentPosition).video_src != null && !product.getExtraImages().get(currentPosition).video_src.equals("")) {
                    productImage.setVisibility(View.GONE);
                    aspectRatioLayout.setVisibility(View.VISIBLE);
                    aspectRatioLayout.setAspectRatio(getVideoAspectRatio());
                    videoOverlayImage.setVisibility(View.GONE);
                    playVideo(product.getExtraImages().get(currentPosition).video_src, playerView, player, refreshImage);
                } else {
                    aspectRatioLayout.setVisibility(View.GONE);
                    productImage.setVisibility(View.VISIBLE);
                }
            }else {
                VideoUtils.openVideo(altText, context, product);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays one looping clip with no controller, optionally zoom-filled. It registers the view
     * under currentPosition and wires the refresh button to the player state.
     */
    private void playVideo(String videoSrc, PlayerView playerView, Player player, ImageView refreshImage) {
        try {
            if (AppConstants.PRODUCT_VIDEO_ASPECT_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }
            playerView.setUseController(false);
            playerView.requestFocus();
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setPlayer(player);

            List<MediaItem> mediaItems = new ArrayList<>();

            // A null source leaves the media list empty, so prepare runs with nothing to play.
            if (videoSrc != null) {
                MediaItem mediaItem = MediaItem.fromUri(videoSrc);
                mediaItems.add(mediaItem);
            }

            playerView.getPlayer().setMediaItems(mediaItems);
            playerView.getPlayer().prepare();
            playerView.getPlayer().setPlayWhenReady(true);

            // A later start for the same position replaces the earlier view in the map.
            playerViews.put(currentPosition,playerView);
            // Notify the listener
            if (playerListener != null && playerViews != null) {
                playerListener.onPlayersUpdated(playerViews);
            }
            // Keeps the refresh image in step with the player: hidden while playback is requested,
            // shown as a play arrow when paused, for example after pauseAllPlayers.
            playerView.getPlayer().addListener(new Player.EventListener() {

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    if (playWhenReady) {
                        refreshImage.setVisibility(View.GONE);
                        // Notify the listener
                        if (playerListener != null) {
                            playerListener.onPlayersUpdated(playerViews);
                        }
                    } else {
                        refreshImage.setVisibility(View.VISIBLE);
                        refreshImage.setImageResource(R.drawable.ic_baseline_play_arrow_36);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }

            });

            // While playing, a tap restarts the clip from zero. While paused, it resumes from the
            // current point.
            refreshImage.setOnClickListener((view) -> {
                try {
                    if (playerView.getPlayer().getPlayWhenReady()) {
                        playerView.getPlayer().seekTo(0);
                        playerView.getPlayer().setPlayWhenReady(true);
                    } else {
                        playerView.getPlayer().setPlayWhenReady(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }catch (Exception e){
            MyApplicationKt.recordException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Opens the zoom dialog for the page index the tapped image belongs to.
     */
    private void onImageClicked(int imageNo, View view) {
        showZoomDialog(imageNo);
    }

    private void loadMedia(String altText, ImageView productImage, CustomFrameLayoutAspectRatio aspectRatioLayout, ImageView videoOverlayImage, PlayerView playerView, SimpleExoPlayer player, ImageView refreshImage, View view) {
        try {
            // Only a direct video source without a YouTube id is played inline
            if (extraImages.get(currentPosition).video_src == null || extraImages.get(currentPosition).video_src.equals("") || (extraImages.get(currentPosition).youtube_id != null && !extraImages.get(currentPosition).youtube_id.equals(""))) {
                VideoUtils.openVideo(altText, context, product);
            } else if (extraImages.get(currentPosition).video_src != null && !extraImages.get(currentPosition).video_src.equals("")) {
                productImage.setVisibility(View.GONE);
                aspectRatioLayout.setVisibility(View.VISIBLE);
                aspectRatioLayout.setAspectRatio(getVideoAspectRatio());
                videoOverlayImage.setVisibility(View.GONE);
                playVideo(extraImages.get(currentPosition).video_src, playerView, player, refreshImage);
            } else {
                aspectRatioLayout.setVisibility(View.GONE);
                productImage.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // An exception in the checks above, such as an index past the end of extraImages, is
            // retried through showFallback against the product's own list.
            showFallback(altText, productImage, videoOverlayImage, aspectRatioLayout, playerView, player, refreshImage);
            MyApplicationKt.recordException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen translucent dialog with blur behind. It shows extraImages[imageNo], or
     * the default URL when the list is empty. Any failure, including a URL with no dot, is
     * recorded and the dialog is not shown.
     */
    private void showZoomDialog(int imageNo) {
        try {
            final Dialog dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_layout);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());

            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(layoutParams);
            final ZoomableImageView imageView = dialog.findViewById(R.id.selected_image);
            final ImageView imageViewGif = dialog.findViewById(R.id.imgGif);
            String imageUrl = this.defaultImageUrl;
            if (extraImages.size() > 0) {
                imageUrl = extraImages.get(imageNo).url;
            }

            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
            // The extension is the text from the last dot. For example, "x/a.gif?v=2" gives
            // ".gif?v=2", which contains ".gif". A URL without a dot makes lastIndexOf return -1
            // and substring throw.
            if (imageUrl.substring(imageUrl.lastIndexOf(".")).contains(".gif")) {
                imageViewGif.setVisibility(View.VISIBLE);
                Glide.with(context).asGif().load(imageUrl).into(imageViewGif);
            } else {
                imageViewGif.setVisibility(View.GONE);
                Glide.with(context).load(imageUrl).apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The drawable is converted to a bitmap for the zoomable view. Returning
                        // false lets Glide also deliver it to the same target.
                        imageView.setImageBitmap(UiUtils.drawableToBitmap(resource));
                        return false;
                    }
                }).into(imageView);
            }

            dialog.findViewById(R.id.close_img).setOnClickListener((v) -> {
                dialog.dismiss();
            });
            dialog.show();
        }catch (Exception e){
            MyApplicationKt.recordException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Each page gets its own SimpleExoPlayer, kept as the page's tag until destroyItem releases it.
     * The overlay starts hidden and is shown only when video is enabled and VideoUtils.hasVideo
     * accepts this position's alt text. Past the end of product.extraImages the alt text stays
     * empty.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewLayout = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.template_product_images, container, false);
        final ImageView productImage = viewLayout.findViewById(R.id.product_image);
        final ImageView videoOverlayImageView = viewLayout.findViewById(R.id.video_overlay_image);
        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(this.context).build();
        viewLayout.setTag(player);
        final PlayerView playerView = viewLayout.findViewById(R.id.player_view);
        final CustomFrameLayoutAspectRatio aspectRatioLayout = viewLayout.findViewById(R.id.aspectratiolayout);
        final ImageView refreshImage = viewLayout.findViewById(R.id.refresh_image);
        // The overlay stays hidden unless the video check below shows it.
        videoOverlayImageView.setVisibility(View.GONE);


        String altText = "";
        if (AppFeatures.productVideoEnabled) {
            try {
                if (product.extraImages.size() > position) {
                    altText = product.extraImages.get(position).altString;
                }
                if (VideoUtils.hasVideo(altText)) {
                    VideoUtils.showVideoOverlay(productJson, videoOverlayImageView, context, product, altText);
                }

            } catch (Exception e) {
                MyApplicationKt.recordException(e, false);
                e.printStackTrace();
            }
        }
        productImage.setOnClickListener((view) -> {
            onImageClicked(position, view);
        });

        // The lambda needs an effectively final copy of altText.
        String finalAltText = altText;
        // loadMedia reads currentPosition, not this page's position, to choose the video.
        videoOverlayImageView.setOnClickListener((view) -> {
            loadMedia(finalAltText, productImage, aspectRatioLayout, videoOverlayImageView, playerView, player, refreshImage, view);
        });

        try {
            Drawable placeholderDrawable = UiUtils.getPlaceholderDrawable(context, true);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Screen width minus twice dpToPx(30). For example, a 1080 px screen with dpToPx(30) =
            // 90 gives 900.
            int imageWidth = (displayMetrics.widthPixels - (UiUtils.dpToPx(30) * 2));
            String productImageUrl = this.defaultImageUrl;
            if (extraImages.size() > 0) {
                // With extras present, position indexes extraImages directly, which matches
                // getCount returning extraImages.size().
                productImageUrl = extraImages.get(position).url;
            }

            try {
                RequestOptions options = new RequestOptions().override(imageWidth, this.imageHeight).centerCrop().placeholder(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                if (productImageUrl.substring(productImageUrl.lastIndexOf(".")).contains(".gif")) {
                    Glide.with(this.context).asGif().load(productImageUrl).into(productImage);
                } else {
                    Glide.with(this.context).load(productImageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(productImage);
                }
            } catch (Exception e) {
                // Retry after a failed extension check, typically a URL with no dot. This version
                // tests the whole URL for ".gif", so such a URL loads as a normal image.
                RequestOptions options = new RequestOptions().override(imageWidth, this.imageHeight).centerCrop().placeholder(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                if (productImageUrl.contains(".gif")) {
                    Glide.with(this.context).asGif().load(productImageUrl).into(productImage);
                } else {
                    Glide.with(this.context).load(productImageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(productImage);
                }
                MyApplicationKt.recordException(e, false);
                e.printStackTrace();
            }
        } catch (Exception e) {
            MyApplicationKt.recordException(e, false);
            e.printStackTrace();
        }
        container.addView(viewLayout);
        return viewLayout;
    }

    /**
     * Returned value is passed to the aspect-ratio layout so the inline video matches the image
     * pages' height relative to screen width.
     */
    float getVideoAspectRatio() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Get the width of Screen.
        int width = metrics.widthPixels;

        // Image height over screen width. For example, 1350 / 1080 gives 1.25.
        return (float) imageHeight / width;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view, so identity comparison is enough.
        return view == object;
    }

    /**
     * Releases the player stored as the page tag by instantiateItem, then removes the page's
     * PlayerView from the map by value. remove on values() drops only the first matching entry.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        ((SimpleExoPlayer) page.getTag()).release();
        playerViews.values().remove(page.findViewById(R.id.player_view));
        container.removeView(page);
    }

    /**
     * Shows one default-image page when there are no extra images.
     */
    @Override
    public int getCount() {
        if (this.extraImages.size() > 0) {
            return this.extraImages.size();
        }
        return 1;
    }

    /**
     * Should be called by the host when the visible page changes. It pauses every tracked player,
     * including one already on the new page, before the next overlay tap uses the new index.
     */
    public void setCurrentPosition(int currentPosition) {
        try {
            this.currentPosition = currentPosition;
            pauseAllPlayers();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
