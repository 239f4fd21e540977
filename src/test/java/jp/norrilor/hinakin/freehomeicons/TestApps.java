/*
 * Sets up Robolectric fixtures for the widget tests and reads back what a widget shows. install
 * registers launcher activities on the shadow package manager, addWidget and configure give a
 * widget id and a ready configure screen for it, and cells, labels and names read the drawn widget
 * and the app list kept in FreeHomeIcons.
 */
package jp.norrilor.hinakin.freehomeicons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Launcher apps on Robolectric's package manager, a widget on its host, and what the widget shows. */
class TestApps {
    static final String[] LABELS = {"Mail", "Maps", "Music", "Notes", "Photos"};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install() {
        for (String label : LABELS) {
            // Each app gets its own package, com.example plus the lower-cased label, such as
            // com.example.mail, which the tests check.
            ComponentName component = new ComponentName("com.example." + label.toLowerCase(), "com.example.Main");
            ActivityInfo info = shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
            // This label is the name the tests later look up, such as Mail.
            info.nonLocalizedLabel = label;
            // The MAIN action with the LAUNCHER category is what lets the activity be found as a
            // launcher app.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    static int addWidget() {
        return shadowOf(AppWidgetManager.getInstance(app())).createWidget(FreeHomeIcons.class, R.layout.free_home_icons);
    }

    static ActivityController<FreeHomeIconsConfigureActivity> configure(int appWidgetId) {
        Intent intent = new Intent(app(), FreeHomeIconsConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        return Robolectric.buildActivity(FreeHomeIconsConfigureActivity.class, intent).setup();
    }

    /** The widget's cells row by row: the label of each cell that shows an app, "" for an empty one. */
    static List<View> cells(int appWidgetId) {
        // The root view holds one child per row, each holding one child per cell, so walking rows
        // then columns gives cell index row * columns + column.
        ViewGroup grid = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(appWidgetId);
        List<View> cells = new ArrayList<>();
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup rowView = (ViewGroup) grid.getChildAt(row);
            for (int column = 0; column < rowView.getChildCount(); column++) {
                cells.add(rowView.getChildAt(column));
            }
        }
        return cells;
    }

    static List<String> labels(int appWidgetId) {
        List<String> labels = new ArrayList<>();
        for (View cell : cells(appWidgetId)) {
            TextView label = cell.findViewById(R.id.cell_label);
            // A cell that is not visible counts as empty, whatever its label text.
            labels.add(cell.getVisibility() == View.VISIBLE ? label.getText().toString() : "");
        }
        return labels;
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the static app list, so it is only filled once the provider has built it, as by an
        // update or makeIconList.
        for (IconList icon : FreeHomeIcons.iconlistarray) {
            names.add(icon.name);
        }
        return names;
    }
}
