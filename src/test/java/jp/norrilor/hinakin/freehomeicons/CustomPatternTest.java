/*
 * Drives the pattern editor end to end: the configure screen's edit button starts CustomPattern
 * for one widget, and taps on its 25-cell grid and its clear, all and reset buttons change that
 * widget's list in PatternEditor.instancecustomedit. Save then finishes the editor, and the test
 * selects pattern 4 and redraws the widget to check that apps fill only the cells left on, in grid
 * order.
 */
package jp.norrilor.hinakin.freehomeicons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomPatternTest {

    @Test
    public void editedCellsAreSavedAndTheCustomPatternDrawsOnlyThem() {
        TestApps.install();
        int id = TestApps.addWidget();
        FreeHomeIconsConfigureActivity config = TestApps.configure(id).get();
        // Drops activities already started, so the next one read is the editor opened by the edit
        // button.
        shadowOf(config).clearNextStartedActivities();
        config.findViewById(R.id.config_patternedit).performClick();
        CustomPattern pattern = Robolectric.buildActivity(CustomPattern.class, shadowOf(config).getNextStartedActivity()).setup().get();
        GridLayout grid = pattern.findViewById(R.id.gridlayout);
        assertEquals(25, grid.getChildCount());
        List<Boolean> cells = PatternEditor.instancecustomedit.get(id);

        grid.getChildAt(3).performClick();
        assertFalse(cells.get(3));
        pattern.findViewById(R.id.pattern_clear).performClick();
        assertEquals(Collections.nCopies(25, false), cells.subList(0, 25));
        // Entry 25 lies outside the 5 x 5 block shown, so clear leaves it on.
        assertTrue(cells.get(25));
        pattern.findViewById(R.id.pattern_all).performClick();
        assertEquals(Collections.nCopies(25, true), cells.subList(0, 25));
        grid = pattern.findViewById(R.id.gridlayout);
        grid.getChildAt(3).performClick();
        pattern.findViewById(R.id.pattern_reset).performClick();
        // Read through the map again, not through cells, so the check sees whatever list the
        // widget id maps to after reset.
        assertTrue(PatternEditor.instancecustomedit.get(id).get(3));

        grid = pattern.findViewById(R.id.gridlayout);
        grid.getChildAt(0).performClick();
        grid.getChildAt(6).performClick();
        pattern.findViewById(R.id.pattern_save).performClick();
        assertTrue(pattern.isFinishing());

        FreeHomeIconsConfigureActivity.savePatternPref(config, id, 4);
        FreeHomeIcons.updateAppWidget(config, AppWidgetManager.getInstance(config), id);
        List<String> names = TestApps.names();
        List<String> expected = new ArrayList<>(Collections.nCopies(25, ""));
        // Cells 0 and 6 were turned off before saving, so the six apps go to the next six cells
        // that are on: 1 to 5, then 7.
        int[] on = {1, 2, 3, 4, 5, 7};
        for (int i = 0; i < on.length; i++) {
            expected.set(on[i], names.get(i));
        }
        assertEquals(expected, TestApps.labels(id));
    }
}
