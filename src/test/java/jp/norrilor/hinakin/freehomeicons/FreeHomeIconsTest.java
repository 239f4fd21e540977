/*
 * Checks the widget provider through Robolectric: what the widget draws for the installed apps,
 * what tapping a cell starts, how a size change is saved, how isCellOn picks cells, and how a
 * saved icon order is merged with the current apps. Widget tests install the launcher apps of
 * TestApps and add a widget first, and clicks and broadcasts are only checked after the main
 * looper is idled.
 */
package jp.norrilor.hinakin.freehomeicons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeHomeIconsTest {

    @Test
    public void widgetShowsEnabledAppsInPatternCellsAndStartsThem() {
        TestApps.install();
        int id = TestApps.addWidget();
        FreeHomeIconsConfigureActivity config = TestApps.configure(id).get();
        // Turning the toast option on makes a tap also show the app's name as a toast, checked
        // below.
        config.findViewById(R.id.checkBoxToast).performClick();
        config.findViewById(R.id.config_ok).performClick();

        // Six apps on the default Frame pattern of 5 x 5: the first row, then the first column.
        List<String> names = TestApps.names();
        // The five apps of TestApps plus an entry named FreeHomeIcons.
        assertEquals(6, names.size());
        List<String> expected = new ArrayList<>(Collections.nCopies(25, ""));
        for (int i = 0; i < 5; i++) {
            expected.set(i, names.get(i));
        }
        expected.set(5, names.get(5));
        assertEquals(expected, TestApps.labels(id));

        // Name index i sits in cell i for all six apps, so the same index picks the Mail cell.
        int mail = names.indexOf("Mail");
        TestApps.cells(id).get(mail).performClick();
        // Idling runs the queued click handling before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(TestApps.app()).getNextStartedActivity();
        assertEquals("com.example.mail", started.getComponent().getPackageName());
        assertEquals("Mail", ShadowToast.getTextOfLatestToast());

        int own = names.indexOf("FreeHomeIcons");
        TestApps.cells(id).get(own).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(TestApps.app()).getNextStartedActivity();
        // The entry for this app opens the configure screen for the same widget instead of
        // launching an app.
        assertEquals(FreeHomeIconsConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void sizeChangeSavesColumnsAndRowsAndRedraws() {
        TestApps.install();
        int id = TestApps.addWidget();
        TestApps.configure(id).get().findViewById(R.id.config_ok).performClick();
        Bundle options = new Bundle();
        // With this minimum width and maximum height the provider stores 7 columns and 4 rows, and
        // redraws 7 x 4 = 28 cells.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 460);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 250);
        Intent changed = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED);
        changed.setClass(TestApps.app(), FreeHomeIcons.class);
        changed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        changed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        TestApps.app().sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, FreeHomeIconsConfigureActivity.loadColumnsPref(TestApps.app(), id));
        assertEquals(4, FreeHomeIconsConfigureActivity.loadRowsPref(TestApps.app(), id));
        assertEquals(28, TestApps.cells(id).size());
    }

    @Test
    public void patternsTurnOnTheirCells() {
        // Every entry starts on, so only entry 98 can turn a custom cell off.
        ArrayList<Boolean> custom = new ArrayList<>(Collections.nCopies(4946, true));
        // 6 x 5 starts after 5x5, 5x6 and 5x7: 25 + 30 + 35 = 90; row 1, column 2 is 90 + 6 + 2.
        custom.set(98, false);
        // Arguments as used here are pattern, row, column, columns, rows and the custom list;
        // patterns 1 to 3 give off cells although the 5 x 5 block of the list is all on.
        assertTrue(FreeHomeIcons.isCellOn(1, 4, 2, 5, 5, custom));
        assertFalse(FreeHomeIcons.isCellOn(1, 2, 2, 5, 5, custom));
        assertFalse(FreeHomeIcons.isCellOn(2, 1, 0, 5, 5, custom));
        assertTrue(FreeHomeIcons.isCellOn(2, 2, 0, 5, 5, custom));
        assertTrue(FreeHomeIcons.isCellOn(3, 1, 1, 5, 5, custom));
        assertFalse(FreeHomeIcons.isCellOn(3, 1, 2, 5, 5, custom));
        // Pattern 4 reads the custom list: entry 98 is off, while row 2 column 1 of 6 x 5 and row
        // 1 column 2 of 4 x 3 map to other entries, which stay on.
        assertFalse(FreeHomeIcons.isCellOn(4, 1, 2, 6, 5, custom));
        assertTrue(FreeHomeIcons.isCellOn(4, 2, 1, 6, 5, custom));
        assertTrue(FreeHomeIcons.isCellOn(4, 1, 2, 4, 3, custom));
    }

    @Test
    public void updateIconOrderDropsRemovedAppsAndAddsNewOnes() {
        TestApps.install();
        Context context = TestApps.app();
        FreeHomeIcons.makeIconList(context);
        List<IconOrderTable> saved = Arrays.asList(new IconOrderTable("com.example.gone", 0, true),
                new IconOrderTable("com.example.music", 1, false), new IconOrderTable("com.example.mail", 2, true));
        // Stores the order under iconorder plus widget id 7, the id later passed to
        // updateIconOrder and loadIconOrder.
        context.getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, 0).edit()
                .putString("iconorder7", new Gson().toJson(saved)).commit();

        FreeHomeIcons.updateIconOrder(context, 7);

        List<IconOrderTable> order = FreeHomeIcons.loadIconOrder(context, 7);
        // The removed package is dropped, music and mail keep their order and enable flags, and
        // the four other apps follow, enabled.
        assertEquals(6, order.size());
        assertEquals("com.example.music", order.get(0).apppackage);
        assertFalse(order.get(0).enable);
        assertEquals("com.example.mail", order.get(1).apppackage);
        for (IconOrderTable io : order.subList(2, 6)) {
            assertTrue(io.enable);
            assertFalse("com.example.gone".equals(io.apppackage));
        }
    }
}
