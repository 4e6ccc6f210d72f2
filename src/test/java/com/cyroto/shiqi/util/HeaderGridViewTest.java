/*
 * Lays out a three-column HeaderGridView under Robolectric. It checks that an added header spans
 * the full width and that adapter items start on the row beneath it.
 */
package com.cyroto.shiqi.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyroto.shiqi.weight.HeaderGridView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderGridViewTest {

    @Test
    public void headerTakesAWholeRowAndTheItemsFollowBelowIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderGridView grid = new HeaderGridView(activity);
        grid.setNumColumns(3);
        TextView header = new TextView(activity);
        header.setHeight(50);
        grid.addHeaderView(header);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d")));
        activity.setContentView(grid);
        // The grid is measured and laid out at exactly 300 x 600 so that child bounds are fixed
        // numbers the asserts can compare against.
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 600);

        assertEquals(300, grid.getChildAt(0).getWidth());
        // In a three-column grid the header row fills children 0 to 2, so child 3 is the first
        // adapter item. That item, "a", sits at the left edge, 50 px down, directly under the 50
        // px header.
        TextView first = (TextView) grid.getChildAt(3);
        assertEquals("a", first.getText().toString());
        assertEquals(0, first.getLeft());
        assertEquals(50, first.getTop());
    }
}
