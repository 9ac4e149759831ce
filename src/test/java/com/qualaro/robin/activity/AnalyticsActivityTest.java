/*
 * Starts AnalyticsActivity under Robolectric with two items and checks the text of each row: a row
 * with a label shows the label and its labelDocCount, and a row with an empty label shows its key
 * and docCount.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quicktwoship.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsActivityTest {

    @Test
    public void labelledRowShowsLabelAndUnlabelledRowFallsBackToKey() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalyticsActivity.class).putExtra(AnalyticsActivity.EXTRA_ITEMS,
                "[{\"key\":\"sku-7\",\"docCount\":12,\"label\":\"Red shirt\",\"labelDocCount\":9},"
                        + "{\"key\":\"sku-8\",\"docCount\":5,\"label\":\"\",\"labelDocCount\":0}]");
        // setup() takes the activity through create, start, resume and visible, and the lookups
        // below need the rows laid out, since findViewHolderForAdapterPosition finds only bound
        // rows.
        AnalyticsActivity activity = Robolectric.buildActivity(AnalyticsActivity.class, intent).setup().get();
        // The content frame's single child is the RecyclerView passed to setContentView.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertRow(list, 0, "Red shirt", "9");
        assertRow(list, 1, "sku-8", "5");
    }

    private static void assertRow(RecyclerView list, int position, String label, String count) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertEquals(label, ((TextView) row.itemView.findViewById(R.id.tvProductName)).getText().toString());
        assertEquals(count, ((TextView) row.itemView.findViewById(R.id.tvProductCount)).getText().toString());
    }
}
