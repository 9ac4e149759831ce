/*
 * Reads the product JSON from the EXTRA_PRODUCT extra twice, once as a JSONObject and once into a
 * Product through Gson, and pages the product's extra images with a ProductImageAdapter in a
 * ViewPager that is the whole content view. The adapter reports its video players through
 * onPlayersUpdated and learns the selected page from the pager's listener. onPause stops each
 * reported player from playing, and onDestroy detaches the adapter.
 */
package com.qualaro.robin.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.core.model.Product;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.qualaro.robin.adapter.ProductImageAdapter;
import com.qualaro.robin.kotlin.MyApplicationKt;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product details screen: the product JSON in EXTRA_PRODUCT, its images and videos in a
 * pager.
 */
public class ProductDetailsActivity extends Activity implements ProductImageAdapter.PlayerListener {
    public static final String EXTRA_PRODUCT = "product";
    /** The height of a product image at the screen's width: product images are 4:5. */
    public static float productImageHeight;
    private HashMap<Integer, PlayerView> playerViews = new HashMap<>();
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra(EXTRA_PRODUCT);
        JSONObject productJson;
        try {
            // Parsing as a JSONObject first turns malformed input into a logged exception and a
            // finished screen before any view is built.
            productJson = new JSONObject(json);
        } catch (JSONException e) {
            MyApplicationKt.recordException(e, false);
            finish();
            return;
        }
        Product product = new Gson().fromJson(json, Product.class);
        // Screen width times 5/4, set again on each create: a 1080 px wide screen gives 1350.
        productImageHeight = getResources().getDisplayMetrics().widthPixels * 5 / 4f;
        ProductImageAdapter adapter = new ProductImageAdapter(this, product, product.getExtraImages(), productJson);
        adapter.setPlayerListener(this);
        pager = new ViewPager(this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentPosition(position);
            }
        });
        setContentView(pager);
    }

    @Override
    public void onPlayersUpdated(HashMap<Integer, PlayerView> playerViews) {
        // The map is replaced, not merged; it starts empty, so a pause before any report stops
        // nothing.
        this.playerViews = playerViews;
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (PlayerView playerView : playerViews.values()) {
            // Only clears play-when-ready, so a paused player keeps its media and position.
            playerView.getPlayer().setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys every page still held, which releases its player. A screen that finished in
        // onCreate has no pager.
        if (pager != null) {
            pager.setAdapter(null);
        }
        super.onDestroy();
    }
}
