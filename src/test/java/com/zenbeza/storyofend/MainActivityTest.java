/*
 * Drives MainActivity through AppHarness, which starts Splash against the sample catalogue and
 * opens the main screen with the intent Splash sends. The tests check the two-tab indicator, the
 * review button's store link and the options menu dialogs. They also check the category grid:
 * tapping a category swaps the adapter to that category's tracks, with a back cell at position 0,
 * and tapping that cell returns to the list. Back is checked both inside a category and on the
 * category list.
 */
package com.zenbeza.storyofend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppHarness {

    /**
     * Builds a fresh cell from the adapter instead of reading the grid's children, so it works for
     * positions the grid has not laid out.
     */
    private static String cell(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_lib_text)).getText().toString();
    }

    @Test
    public void mainShowsTwoTabsOpenOnCategoriesWithBanner() throws Exception {
        MainActivity main = openMain();
        // The indicator's first child holds one view per tab, and each title is the matching
        // CONTENT string upper-cased.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(MainActivity.CONTENT[0].toUpperCase(), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(MainActivity.CONTENT[1].toUpperCase(), ((TextView) tabs.getChildAt(1)).getText().toString());
        // The second tab being selected while the grid is shown is what opening on the categories
        // means here.
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(main.findViewById(R.id.sounds_gridview).isShown());
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void reviewImageOpensStorePage() throws Exception {
        MainActivity main = openMain();
        main.mPager.setCurrentItem(0);
        main.findViewById(R.id.reviewimagebutton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenbeza.storyofend", intent.getDataString());
    }

    @Test
    public void optionsMenuShowsAboutAndExitCloses() throws Exception {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.aboutus);
        assertEquals("حول الشركة", dialogTitle());
        shadowOf(main).clickMenuItem(R.id.exit);
        assertEquals("تأكيد الخروج", dialogTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void categoryTapShowsItsTracksAndBackReturns() throws Exception {
        MainActivity main = openMain();
        GridView grid = main.findViewById(R.id.sounds_gridview);
        // Category 0 gives four cells: the back cell plus its three tracks, the first at position
        // 1.
        grid.performItemClick(null, 0, 0);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("للخلف", cell(grid, 0));
        assertEquals("Tarek, part one", cell(grid, 1));
        // Position 0 is now the back cell, so this tap returns to the category list, which also
        // has four cells, with the third category at position 2.
        grid.performItemClick(null, 0, 0);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Hassan", cell(grid, 2));
        // a category without tracks shows the back cell alone
        grid.performItemClick(null, 3, 0);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void backAsksToExitExceptInsideCategory() throws Exception {
        MainActivity main = openMain();
        GridView grid = main.findViewById(R.id.sounds_gridview);
        // Inside a category, the first Back only leaves it: no dialog appears, and cell 1 again
        // shows the second category name.
        grid.performItemClick(null, 1, 0);
        pressBack(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Nabel", cell(grid, 1));
        pressBack(main);
        assertEquals("تأكيد الخروج", dialogTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        // recreated, as after a rotation, with the tabs' fragments restored by the manager
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // The recreated activity starts on the category list, so Back asks to exit at once.
        pressBack(main);
        assertEquals("تأكيد الخروج", dialogTitle());
    }
}
