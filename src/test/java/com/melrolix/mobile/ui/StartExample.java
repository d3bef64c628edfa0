/*
 * Opens the app against the local portal and prints its home screen to standard output: the three
 * figures, each grid menu label and the banner texts. It asserts nothing.
 */
package com.melrolix.mobile.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

/** The start: opens the app against the portal stand-in and prints its home screen. */
public class StartExample extends AppTestCase {
    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        System.out.println("== " + main.getString(R.string.app_name) + " ==");
        for (int id : new int[] {R.id.costtext, R.id.freetext, R.id.flowtext}) {
            System.out.println(((TextView) shown(main, id)).getText());
        }
        GridView grid = shown(main, R.id.homepage_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Views come from the adapter directly with no recycled view, so every item is built
            // even if the grid has not laid it out.
            View item = grid.getAdapter().getView(i, null, grid);
            System.out.println("menu: " + ((TextView) item.findViewById(R.id.gridview_itemtext)).getText());
        }
        ViewGroup banners = shown(main, R.id.banner_layout);
        // Banners print from the last child back to the first.
        for (int i = banners.getChildCount() - 1; i >= 0; i--) {
            System.out.println("banner: " + ((TextView) banners.getChildAt(i)).getText());
        }
    }
}
