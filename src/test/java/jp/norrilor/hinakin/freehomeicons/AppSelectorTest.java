/*
 * Robolectric tests of the app selection screen as reached from a widget's configuration. Each
 * test installs the test apps, adds a widget, opens its configuration and starts the selector from
 * the intent that the configuration's select button launches. Assertions read
 * AppSelector.instancemap directly and the widget's cell labels after a redraw, so they check both
 * the in-memory entries and what is saved.
 */
package jp.norrilor.hinakin.freehomeicons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSelectorTest {
    /**
     * The widget id set by open.
     */
    private int id;

    private AppSelector open() {
        TestApps.install();
        id = TestApps.addWidget();
        FreeHomeIconsConfigureActivity config = TestApps.configure(id).get();
        // Clears the launches made while the configuration started, so the next started activity
        // is the one the select button opens.
        shadowOf(config).clearNextStartedActivities();
        config.findViewById(R.id.config_appselect).performClick();
        return Robolectric.buildActivity(AppSelector.class, shadowOf(config).getNextStartedActivity()).setup().get();
    }

    private static List<String> order(AppSelector selector) {
        List<String> order = new ArrayList<>();
        for (IconOrderTable io : AppSelector.instancemap.get(selector.mAppWidgetId)) {
            // A trailing "-" marks a disabled entry, so comparing two of these lists checks both
            // order and enable flags.
            order.add(io.apppackage + (io.enable ? "" : "-"));
        }
        return order;
    }

    @Test
    public void selectorListsTheOrderAndOkSavesItForTheWidget() {
        AppSelector selector = open();
        RecyclerView list = selector.findViewById(R.id.output);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(TestApps.names().get(2), ((TextView) list.getChildAt(2).findViewById(R.id.row_name)).getText().toString());
        // Unchecking the first row disables entry 0 in memory at once.
        list.getChildAt(0).findViewById(R.id.row_check).performClick();
        assertFalse(AppSelector.instancemap.get(id).get(0).enable);

        // The home button finishes without saving: after a redraw the widget still shows the first
        // five names.
        selector.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(selector.isFinishing());
        FreeHomeIcons.updateAppWidget(selector, android.appwidget.AppWidgetManager.getInstance(selector), id);
        assertEquals(TestApps.names().subList(0, 5), TestApps.labels(id).subList(0, 5));

        // OK saves the edit, so the first app is left out and the first five cells show names 1 to
        // 5.
        selector.findViewById(R.id.appselectok).performClick();
        FreeHomeIcons.updateAppWidget(selector, android.appwidget.AppWidgetManager.getInstance(selector), id);
        assertEquals(TestApps.names().subList(1, 6), TestApps.labels(id).subList(0, 5));

        List<String> saved = order(selector);
        // A new selector for the same widget loads the saved order; unselect all followed by
        // cancel leaves that saved order unchanged.
        AppSelector again = Robolectric.buildActivity(AppSelector.class, selector.getIntent()).setup().get();
        assertEquals(saved, order(again));
        again.findViewById(R.id.appunselectall).performClick();
        again.findViewById(R.id.appselectcancel).performClick();
        assertEquals(saved, order(Robolectric.buildActivity(AppSelector.class, selector.getIntent()).setup().get()));
    }

    @Test
    public void dragSortAndCheckButtonsReorderTheEntries() throws Exception {
        AppSelector selector = open();
        RecyclerView list = selector.findViewById(R.id.output);
        List<String> start = order(selector);

        long now = SystemClock.uptimeMillis();
        // A press on row 1's handle starts a drag, which the helper's private mSelected field
        // shows as row 1's holder.
        list.getChildAt(1).findViewById(R.id.row_handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ItemTouchHelper helper = selector.getItemTouchHelper();
        assertSame(list.findViewHolderForAdapterPosition(1), ReflectionHelpers.getField(helper, "mSelected"));
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(helper, "mCallback");
        // Moving position 1 to 3 takes the entry out and puts it back at 3, so 0, 1, 2, 3, 4, 5
        // becomes 0, 2, 3, 1, 4, 5.
        drag.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(3));
        assertEquals(Arrays.asList(start.get(0), start.get(2), start.get(3), start.get(1), start.get(4), start.get(5)), order(selector));

        selector.findViewById(R.id.appunselectall).performClick();
        for (IconOrderTable io : AppSelector.instancemap.get(id)) {
            // After unselect all, only this app's own entry stays enabled.
            assertEquals(io.apppackage.equals(BuildConfig.APPLICATION_ID), io.enable);
        }
        AppSelector.instancemap.get(id).get(4).enable = true;
        List<String> before = order(selector);
        List<String> enabled = new ArrayList<>();
        for (String entry : before) {
            if (!entry.endsWith("-")) {
                enabled.add(entry);
            }
        }
        // Sort selected puts the enabled entries first, in their earlier order, and keeps the same
        // set of entries.
        selector.findViewById(R.id.appsortselected).performClick();
        List<String> sorted = order(selector);
        assertEquals(enabled, sorted.subList(0, enabled.size()));
        assertEquals(new HashSet<>(before), new HashSet<>(sorted));

        selector.findViewById(R.id.appselectall).performClick();
        // After select all and reset, the entries match those seen at opening.
        selector.findViewById(R.id.appselectreset).performClick();
        assertEquals(start, order(selector));
    }
}
