/*
 * Shows a list of AnalyticsItem rows in a RecyclerView, one inflated row per item with a label
 * text and a count text. Binding picks between the item's label with its label count and its key
 * with its doc count.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.model.AnalyticsItem;

import com.quicktwoship.R;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;

public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.AnalyticsViewHolder> {

    private ArrayList<AnalyticsItem> items;

    public AnalyticsAdapter(ArrayList<AnalyticsItem> items, Context context) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(AnalyticsViewHolder holder, int position) {
        AnalyticsItem item = items.get(position);
        // A non-empty label selects the label and getLabelDocCount; an empty label falls back to
        // the key and getDocCount. This way the two texts always come from the same pair.
        if(item.getLabel().length()>0) {
            holder.labelView.setText(item.getLabel());
            holder.countView.setText(item.getLabelDocCount().toString());
        } else {
            holder.labelView.setText(item.getKey());
            holder.countView.setText(item.getDocCount().toString());
        }
    }

    @Override
    public AnalyticsAdapter.AnalyticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_analytics, parent, false);
        return new AnalyticsViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return  items.size();
    }

    /**
     * Looks up the two text views once per inflated row, so onBindViewHolder only sets their text.
     */
    public static class AnalyticsViewHolder extends RecyclerView.ViewHolder {
        FontTextView labelView;
        FontTextView countView;
        public AnalyticsViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tvProductName);
            countView = itemView.findViewById(R.id.tvProductCount);

        }
    }
}
