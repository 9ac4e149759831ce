/*
 * Turns the JSON array passed in the EXTRA_ITEMS extra into a list of AnalyticsItem rows and shows
 * them in a RecyclerView that is built in code and is the whole content view, with no layout file.
 */
package com.qualaro.robin.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.AnalyticsItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaro.robin.adapter.AnalyticsAdapter;

import java.util.ArrayList;

/** The analytics list: the JSON array of items in EXTRA_ITEMS, one row each. */
public class AnalyticsActivity extends Activity {
    public static final String EXTRA_ITEMS = "items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TypeToken subclass keeps the ArrayList<AnalyticsItem> element type that erasure
        // would drop, so Gson builds AnalyticsItem objects.
        ArrayList<AnalyticsItem> items = new Gson().fromJson(getIntent().getStringExtra(EXTRA_ITEMS), new TypeToken<ArrayList<AnalyticsItem>>() {}.getType());
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AnalyticsAdapter(items, this));
        setContentView(list);
    }
}
