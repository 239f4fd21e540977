/*
 * Renders a home screen widget as a grid of app icons and launches the app whose cell is tapped.
 * Each redraw reads the widget's saved size, pattern, text settings and icon order from shared
 * preferences. It then deals the enabled, still-installed apps into the cells the pattern turns
 * on, and gives each filled cell a broadcast that comes back to onReceive. The launcher list
 * iconlistarray is built lazily and shared by all widgets; findIcon, initIconOrder and
 * updateIconOrder expect it to be built. instancemap and instancecustomedit keep per-widget copies
 * keyed by widget id.
 */
package jp.norrilor.hinakin.freehomeicons;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The widget: the icons of the enabled apps of the widget's icon order, in that order, in the cells
 * that the chosen pattern turns on, row by row.
 */
public class FreeHomeIcons extends AppWidgetProvider {
    /**
     * Action of the broadcast that each filled cell sends; prefixing the application id keeps it
     * apart from other apps' actions.
     */
    static final String ACTION_CLICK = BuildConfig.APPLICATION_ID + ".CLICK";

    /**
     * Launcher apps, one entry per package; null until makeIconList first runs, and each later
     * call replaces the whole list.
     */
    static ArrayList<IconList> iconlistarray;
    /**
     * Per-widget icon order in memory, set by initIconOrder and updateIconOrder; updateAppWidget
     * draws from the saved preferences instead.
     */
    static Map<Integer, ArrayList<IconOrderTable>> instancemap = new HashMap<>();
    /**
     * Per-widget custom cells in memory, set here and by CustomPattern's save; updateAppWidget
     * reads the preferences, not this map.
     */
    static Map<Integer, ArrayList<Boolean>> instancecustomedit = new HashMap<>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The size is saved before the redraw because updateAppWidget reads columns and rows back
        // from preferences, not from the options bundle.
        ColsRows colsRows = getColsRows(newOptions);
        FreeHomeIconsConfigureActivity.saveColumnsPref(context, appWidgetId, colsRows.column);
        FreeHomeIconsConfigureActivity.saveRowsPref(context, appWidgetId, colsRows.row);
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate
        // and the other callbacks; only cell taps go on past the action check.
        super.onReceive(context, intent);
        if (!ACTION_CLICK.equals(intent.getAction())) {
            return;
        }
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The package is the scheme-specific part of the data set in updateAppWidget; the widget
        // id there sits in the fragment, which this part leaves out.
        String apppackage = intent.getData().getSchemeSpecificPart();
        // A tap can arrive in a new process where the list was never built.
        if (iconlistarray == null) {
            makeIconList(context);
        }
        IconList app = findIcon(apppackage);
        // An app uninstalled since the last redraw is no longer listed, so its tap does nothing.
        if (app == null) {
            return;
        }
        Intent start;
        if (apppackage.equals(BuildConfig.APPLICATION_ID)) {
            // The app's own icon opens the configuration of this widget.
            start = new Intent(context, FreeHomeIconsConfigureActivity.class);
            start.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        } else {
            start = new Intent(Intent.ACTION_MAIN);
            start.addCategory(Intent.CATEGORY_LAUNCHER);
            start.setClassName(app.apppackage, app.activity);
        }
        // A broadcast receiver has no task of its own, so starting an activity from it needs a new
        // task.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
        // Shown only when the widget's toast setting is the string "enable", and only after the
        // launch.
        if (FreeHomeIconsConfigureActivity.loadToastEnablePref(context, appWidgetId).equals("enable")) {
            Toast.makeText(context, app.name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Columns and rows of a widget from its size in dp, by Android's cell rule: n cells take
     * 70 n - 30 dp.
     */
    static ColsRows getColsRows(Bundle options) {
        // Example: a minimum width of 250 dp gives (250 + 30) / 70 = 4 columns, and 110 dp gives
        // 140 / 70 = 2, since integer division rounds down. Columns come from the minimum width
        // and rows from the maximum height.
        return new ColsRows((options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) + 30) / 70,
                (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) + 30) / 70);
    }

    /**
     * Lists the launcher apps, one entry a package, in the order the package manager gives.
     */
    static void makeIconList(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<IconList> list = new ArrayList<>();
        ArrayList<String> packages = new ArrayList<>();
        // When a package has several launcher activities, only the first is kept, so each package
        // gets a single entry and a single icon in the order.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (packages.contains(info.activityInfo.packageName)) {
                continue;
            }
            packages.add(info.activityInfo.packageName);
            list.add(new IconList(info.activityInfo.packageName, info.activityInfo.name,
                    info.loadLabel(pm).toString(), info.loadIcon(pm)));
        }
        // The finished list replaces the old one in a single assignment.
        iconlistarray = list;
    }

    /**
     * A new widget: every listed app on, in list order, and every custom cell on; both saved at once.
     */
    static void initIconOrder(Context context, int appWidgetId) {
        // Order numbers start as the list positions 0, 1, 2 and so on; iconlistarray must already
        // be built.
        ArrayList<IconOrderTable> order = new ArrayList<>();
        for (IconList app : iconlistarray) {
            order.add(new IconOrderTable(app.apppackage, order.size(), true));
        }
        int cells = 0;
        // The flat custom list holds every size's block back to back, so its length is the sum of
        // columns times rows over the size table: 25 + 30 + ... + 180.
        for (int i = 0; i < CustomPattern.tabtitlex.length; i++) {
            cells += CustomPattern.tabtitlex[i] * CustomPattern.tabtitley[i];
        }
        // nCopies returns an unmodifiable list; the ArrayList copy is one that editors can change.
        ArrayList<Boolean> custom = new ArrayList<>(Collections.nCopies(cells, true));
        instancemap.put(appWidgetId, order);
        instancecustomedit.put(appWidgetId, custom);
        Gson gson = new Gson();
        SharedPreferences.Editor prefs = context.getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(FreeHomeIconsConfigureActivity.PREF_PREFIX_ICONORDER_KEY + appWidgetId, gson.toJson(order));
        prefs.putString(FreeHomeIconsConfigureActivity.PREF_PREFIX_CUSTOMEDIT_KEY + appWidgetId, gson.toJson(custom));
        // apply writes in the background, but both maps above already hold the values for this
        // process.
        prefs.apply();
    }

    /**
     * The saved order less the apps removed since, then the apps installed since, on; saved again.
     */
    static void updateIconOrder(Context context, int appWidgetId) {
        ArrayList<IconOrderTable> order = new ArrayList<>();
        // Entries whose package is no longer listed are dropped; kept entries keep their saved
        // order numbers and enable flags.
        for (IconOrderTable io : loadIconOrder(context, appWidgetId)) {
            if (findIcon(io.apppackage) != null) {
                order.add(io);
            }
        }
        // Newly listed packages go to the end, enabled, numbered by the list size at the time.
        // Example: saved a, b, c, with b uninstalled and d new, gives a, c, d, with d numbered 2.
        for (IconList app : iconlistarray) {
            boolean known = false;
            for (IconOrderTable io : order) {
                known |= io.apppackage.equals(app.apppackage);
            }
            if (!known) {
                order.add(new IconOrderTable(app.apppackage, order.size(), true));
            }
        }
        instancemap.put(appWidgetId, order);
        // Custom cells are loaded back unchanged and not written again; only the order is saved
        // below.
        instancecustomedit.put(appWidgetId, loadCustomEdit(context, appWidgetId));
        SharedPreferences.Editor prefs = context.getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(FreeHomeIconsConfigureActivity.PREF_PREFIX_ICONORDER_KEY + appWidgetId, new Gson().toJson(order));
        prefs.apply();
    }

    static ArrayList<IconOrderTable> loadIconOrder(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // A widget with nothing saved reads the JSON "[]" and so gets an empty list rather than
        // null.
        return new Gson().fromJson(prefs.getString(FreeHomeIconsConfigureActivity.PREF_PREFIX_ICONORDER_KEY + appWidgetId, "[]"),
                new TypeToken<ArrayList<IconOrderTable>>() {
                }.getType());
    }

    static ArrayList<Boolean> loadCustomEdit(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, Context.MODE_PRIVATE);
        return new Gson().fromJson(prefs.getString(FreeHomeIconsConfigureActivity.PREF_PREFIX_CUSTOMEDIT_KEY + appWidgetId, "[]"),
                new TypeToken<ArrayList<Boolean>>() {
                }.getType());
    }

    /**
     * Linear search by package; returns null when the package is not listed. iconlistarray must be
     * built first.
     */
    static IconList findIcon(String apppackage) {
        for (IconList app : iconlistarray) {
            if (app.apppackage.equals(apppackage)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Whether a pattern puts an icon in the cell at row, column: 0 all, 1 frame, 2 lower half,
     * 3 checkerboard, 4 the widget's custom cells for its size (all, for a size with none).
     */
    static boolean isCellOn(int pattern, int row, int column, int columns, int rows, ArrayList<Boolean> custom) {
        switch (pattern) {
            case 1:
                // Frame: the first and last row and the first and last column.
                return row == 0 || row == rows - 1 || column == 0 || column == columns - 1;
            case 2:
                // Lower half: with 5 rows, rows / 2 is 2, so rows 2, 3 and 4 are on, and an odd
                // middle row counts as lower.
                return row >= rows / 2;
            case 3:
                // Checkerboard with the top left cell on: columns 0, 2 and 4 in row 0, and columns
                // 1 and 3 in row 1.
                return (row + column) % 2 == 0;
            case 4:
                // Adds up the earlier blocks to find this size's offset. Example: 5x6 is the
                // second size, so its block starts at 25, and row 1, column 2 reads index 25 + 1 *
                // 5 + 2 = 32.
                int start = 0;
                for (int i = 0; i < CustomPattern.tabtitlex.length; i++) {
                    if (CustomPattern.tabtitlex[i] == columns && CustomPattern.tabtitley[i] == rows) {
                        return custom.get(start + row * columns + column);
                    }
                    start += CustomPattern.tabtitlex[i] * CustomPattern.tabtitley[i];
                }
                return true;
            default:
                return true;
        }
    }

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Built here too, because onUpdate can be the first call in a new process.
        if (iconlistarray == null) {
            makeIconList(context);
        }
        int columns = FreeHomeIconsConfigureActivity.loadColumnsPref(context, appWidgetId);
        int rows = FreeHomeIconsConfigureActivity.loadRowsPref(context, appWidgetId);
        int pattern = FreeHomeIconsConfigureActivity.loadPatternPref(context, appWidgetId);
        ArrayList<Boolean> custom = loadCustomEdit(context, appWidgetId);
        boolean text = FreeHomeIconsConfigureActivity.loadTextEnablePref(context, appWidgetId).equals("enable");
        int color = FreeHomeIconsConfigureActivity.getcolorfromSeekbar(FreeHomeIconsConfigureActivity.loadFontRedPref(context, appWidgetId),
                FreeHomeIconsConfigureActivity.loadFontGreenPref(context, appWidgetId), FreeHomeIconsConfigureActivity.loadFontBluePref(context, appWidgetId));
        // The same sizes as the configuration's sample.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Icon side in pixels is the screen width less the margin percentage, split over the
        // columns. Example: 1080 px, margin 20, 5 columns gives 1080 * 80 / 5 / 100 = 172.
        int iconsize = (widthPixels * (100 - FreeHomeIconsConfigureActivity.loadMarginRatePref(context, appWidgetId)) / columns) / 100;
        // Example: 1080 px at font rate 30 over 5 columns gives 1080 * 30 / 5 / 100 = 64, which is
        // applied as pixels below.
        int fontsize = (widthPixels * FreeHomeIconsConfigureActivity.loadFontRatePref(context, appWidgetId) / columns) / 100;

        ArrayList<IconList> apps = new ArrayList<>();
        // Reads the saved order, not instancemap, so the widget shows what was last stored;
        // disabled entries and uninstalled packages are skipped.
        for (IconOrderTable io : loadIconOrder(context, appWidgetId)) {
            IconList app = findIcon(io.apppackage);
            if (io.enable && app != null) {
                apps.add(app);
            }
        }
        // One iterator serves all rows. Each on cell takes the next app, so apps fill cells row by
        // row, left to right, until the cells or the apps run out.
        Iterator<IconList> next = apps.iterator();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_home_icons);
        // Clears the grid so the rows added below are its only children.
        views.removeAllViews(R.id.widget_grid);
        for (int row = 0; row < rows; row++) {
            RemoteViews rowViews = new RemoteViews(context.getPackageName(), R.layout.widget_row);
            for (int column = 0; column < columns; column++) {
                RemoteViews cell = new RemoteViews(context.getPackageName(), R.layout.widget_cell);
                if (isCellOn(pattern, row, column, columns, rows, custom) && next.hasNext()) {
                    IconList app = next.next();
                    // Each icon is drawn into a square bitmap of iconsize, so every cell shows the
                    // same icon size whatever the drawable's own size.
                    Bitmap bitmap = Bitmap.createBitmap(iconsize, iconsize, Bitmap.Config.ARGB_8888);
                    app.icon.setBounds(0, 0, iconsize, iconsize);
                    app.icon.draw(new Canvas(bitmap));
                    cell.setImageViewBitmap(R.id.cell_icon, bitmap);
                    cell.setTextViewText(R.id.cell_label, app.name);
                    cell.setTextViewTextSize(R.id.cell_label, TypedValue.COMPLEX_UNIT_PX, fontsize);
                    cell.setTextColor(R.id.cell_label, color);
                    cell.setViewVisibility(R.id.cell_label, text ? View.VISIBLE : View.GONE);
                    Intent click = new Intent(context, FreeHomeIcons.class);
                    click.setAction(ACTION_CLICK);
                    // The package and widget id in the data make each cell's intent different.
                    // PendingIntent matches intents by action and data, not extras, so each cell
                    // gets its own broadcast even with request code 0. Without this,
                    // FLAG_UPDATE_CURRENT would overwrite one shared intent.
                    click.setData(Uri.fromParts("package", app.apppackage, String.valueOf(appWidgetId)));
                    click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    cell.setOnClickPendingIntent(R.id.widget_cell, PendingIntent.getBroadcast(context, 0, click,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    // INVISIBLE keeps the cell's space, so later cells stay in their columns; GONE
                    // would close the gap.
                    cell.setViewVisibility(R.id.widget_cell, View.INVISIBLE);
                }
                rowViews.addView(R.id.widget_row, cell);
            }
            views.addView(R.id.widget_grid, rowViews);
        }
        // One full update replaces the widget's entire view.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
