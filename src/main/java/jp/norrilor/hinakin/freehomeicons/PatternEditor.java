/*
 * Shows a grid of sample icons that edits an on/off pattern for one app widget, kept as a list of
 * Booleans. The fragment holds one editing copy per widget id in a static map, seeded from
 * FreeHomeIcons.instancecustomedit. drawSample reads the arguments, finds where the current grid
 * size's block starts in the list, applies a clear or set-all action, and rebuilds every cell.
 * Each cell's click listener flips its own entry and redraws only that cell. The reset button
 * reloads the saved pattern from SharedPreferences and then redraws.
 */
package jp.norrilor.hinakin.freehomeicons;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PatternEditor extends Fragment {

    /**
     * Inflated layout; drawSample finds the buttons and grid inside it, so onCreateView must
     * assign it before the first draw.
     */
    View root;

    private String title = "4x2";

    /**
     * Grid size; drawSample overwrites these from the "titlex" and "titley" arguments (default 5)
     * whenever arguments are present.
     */
    private int columns = 1;
    private int rows = 1;

    /**
     * Key into both this class's map and FreeHomeIcons.instancecustomedit, taken from the
     * arguments on each draw.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Available area in pixels, used only to size the square cells; arguments default both to 100.
     */
    private int windowwidth = 1;
    private int windowheight = 1;

    /**
     * Static, so edits made for a widget id are kept across fragment instances and later redraws,
     * until reset replaces them.
     */
    static Map<Integer, ArrayList<Boolean>> instancecustomedit;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Must run before drawSample, which dereferences root.
        root = inflater.inflate(R.layout.fragment_pattern_editor, container, false);
        drawSample(0);

        return root;
    }

    /**
     * Clear button: draws with action 2, setting every cell of the current size to false.
     */
    View.OnClickListener mOnClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawSample(2);
        }
    };

    /**
     * Select-all button: draws with action 1, setting every cell of the current size to true.
     */
    View.OnClickListener mOnAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawSample(1);
        }
    };

    /**
     * Reset button: replaces the editing list for this widget with the pattern last saved under
     * "costomedit" plus the widget id, dropping unsaved edits, then redraws it unchanged.
     */
    View.OnClickListener mOnResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Gson gson = new Gson();
            SharedPreferences sp =
                    requireContext().getSharedPreferences("jp.norrilor.hinakin.freehomeicons.FreeHomeIcons", Context.MODE_PRIVATE);
            // The JSON is parsed into a fresh list, so the saved pattern itself is not shared with
            // the editing copy.
            instancecustomedit.put(appWidgetId, gson.fromJson(sp.getString("costomedit" + appWidgetId, null), new TypeToken<ArrayList<Boolean>>() {
            }.getType()));
            drawSample(0);
        }
    };

    /**
     * action selects what is done: 1 turns every cell of the current size on, 2 turns them all
     * off, and any other value only redraws.
     */
    public void drawSample(int action) {
        // Listeners are reattached on every draw; they are the same field objects each time, so
        // this only repeats the assignment.
        root.findViewById(R.id.pattern_clear).setOnClickListener(mOnClearListener);
        root.findViewById(R.id.pattern_all).setOnClickListener(mOnAllListener);
        root.findViewById(R.id.pattern_reset).setOnClickListener(mOnResetListener);

        // Arguments are read again on every call, so a redraw picks up the size and widget id the
        // fragment was created with.
        Bundle extras = getArguments();

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            columns = extras.getInt("titlex", 5);
            rows = extras.getInt("titley", 5);
            title = extras.getString("tabtitle", "4x2");
            windowwidth = extras.getInt("windowwidth", 100);
            windowheight = extras.getInt("windowheight", 100);
        }
        // Created lazily on the first draw of any instance.
        if (instancecustomedit == null) {
            instancecustomedit = new HashMap<>();
        }
        // Only the first draw for a widget id copies the pattern from FreeHomeIcons; later draws
        // keep the edits already made here. requireNonNull throws if FreeHomeIcons has no list for
        // this id.
        if (!instancecustomedit.containsKey(appWidgetId)) {
            instancecustomedit.put(appWidgetId, new ArrayList<>(Objects.requireNonNull(FreeHomeIcons.instancecustomedit.get(appWidgetId))));
        }
        GridLayout gridLayout = root.findViewById(R.id.gridlayout);
        gridLayout.setColumnCount(columns);
        gridLayout.setRowCount(rows);
        // Start index of this grid size's cells in the pattern list
        int index = 0;
        // Each start equals the previous start plus the previous block's columns × rows. For
        // example, 5x5 starts at 0 and holds 25 cells, so 5x6 starts at 25; 5x6 holds 30, so 5x7
        // starts at 55; 5x7 holds 35, so 6x5 starts at 90. A size missing from the table leaves
        // index at 0, the 5x5 block.
        if (columns == 5) {
            switch (rows) {
                case 5:
                    index = 0;
                    break;
                case 6:
                    index = 25;
                    break;
                case 7:
                    index = 55;
                    break;
            }
        } else if (columns == 6) {
            switch (rows) {
                case 5:
                    index = 90;
                    break;
                case 6:
                    index = 120;
                    break;
                case 7:
                    index = 156;
                    break;
                case 8:
                    index = 198;
                    break;
            }
        } else if (columns == 7) {
            switch (rows) {
                case 4:
                    index = 246;
                    break;
                case 5:
                    index = 274;
                    break;
                case 6:
                    index = 309;
                    break;
                case 7:
                    index = 351;
                    break;
                case 8:
                    index = 400;
                    break;
                case 9:
                    index = 456;
                    break;
            }
        } else if (columns == 8) {
            switch (rows) {
                case 4:
                    index = 519;
                    break;
                case 5:
                    index = 551;
                    break;
                case 6:
                    index = 591;
                    break;
                case 7:
                    index = 639;
                    break;
                case 8:
                    index = 695;
                    break;
                case 9:
                    index = 759;
                    break;
                case 10:
                    index = 831;
                    break;
            }
        } else if (columns == 9) {
            switch (rows) {
                case 5:
                    index = 911;
                    break;
                case 6:
                    index = 956;
                    break;
                case 7:
                    index = 1010;
                    break;
                case 8:
                    index = 1073;
                    break;
                case 9:
                    index = 1145;
                    break;
                case 10:
                    index = 1226;
                    break;
            }
        } else if (columns == 10) {
            switch (rows) {
                case 5:
                    index = 1316;
                    break;
                case 6:
                    index = 1366;
                    break;
                case 7:
                    index = 1426;
                    break;
                case 8:
                    index = 1496;
                    break;
                case 9:
                    index = 1576;
                    break;
                case 10:
                    index = 1666;
                    break;
                case 11:
                    index = 1766;
                    break;
                case 12:
                    index = 1876;
                    break;
                case 13:
                    index = 1996;
                    break;
                case 14:
                    index = 2126;
                    break;
                case 15:
                    index = 2266;
                    break;
            }
        } else if (columns == 11) {
            switch (rows) {
                case 5:
                    index = 2416;
                    break;
                case 6:
                    index = 2471;
                    break;
                case 7:
                    index = 2537;
                    break;
                case 8:
                    index = 2614;
                    break;
                case 9:
                    index = 2702;
                    break;
                case 10:
                    index = 2801;
                    break;
                case 11:
                    index = 2911;
                    break;
                case 12:
                    index = 3032;
                    break;
                case 13:
                    index = 3164;
                    break;
                case 14:
                    index = 3307;
                    break;
                case 15:
                    index = 3461;
                    break;
            }
        } else if (columns == 12) {
            switch (rows) {
                case 5:
                    index = 3626;
                    break;
                case 6:
                    index = 3686;
                    break;
                case 7:
                    index = 3758;
                    break;
                case 8:
                    index = 3842;
                    break;
                case 9:
                    index = 3938;
                    break;
                case 10:
                    index = 4046;
                    break;
                case 11:
                    index = 4166;
                    break;
                case 12:
                    index = 4298;
                    break;
                case 13:
                    index = 4442;
                    break;
                case 14:
                    index = 4598;
                    break;
                case 15:
                    index = 4766;
                    break;
            }
        }
        // Only these two drawables are used for all cells and clicks, so their bounds are set
        // again right before each draw.
        final Drawable icsample = getResources().getDrawable(R.drawable.ic_sample, null);
        final Drawable icsamplegray = getResources().getDrawable(R.drawable.ic_samplegray, null);
        // Cell side is the width share per column, capped at 55% of the height share per row. With
        // windowwidth 1000 and 5 columns it is 200; with windowheight 1000 and 5 rows the cap is
        // 55*1000/5/100 = 110, so cells are 110 px. The multiplication runs before the divisions,
        // which keeps integer truncation small.
        int iconsize = windowwidth / columns;
        if (iconsize > 55 * windowheight / rows / 100) {
            iconsize = 55 * windowheight / rows / 100;
        }
        // Copied into a final local so the click listeners can capture the size.
        final int finalIconsize = iconsize;
        // Redraws replace the old cells instead of appending to them.
        gridLayout.removeAllViews();
        for (int countx = 0; countx < columns; countx++) {
            // index advances once per cell, so the nth view added maps to block start + n. countx
            // and county only set how many cells there are.
            for (int county = 0; county < rows; county++, index++) {
                ImageView imageView = new ImageView(requireContext());
                Bitmap bitmap = Bitmap.createBitmap(iconsize, iconsize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The action is applied to each entry as its cell is built, so only the current
                // size's block changes; entries of other sizes stay as they were.
                if (action == 1) {
                    Objects.requireNonNull(instancecustomedit.get(appWidgetId)).set(index, true);
                } else if (action == 2) {
                    Objects.requireNonNull(instancecustomedit.get(appWidgetId)).set(index, false);
                }
                // Colored icon for true, gray icon for false.
                if (Objects.requireNonNull(instancecustomedit.get(appWidgetId)).get(index)) {
                    // The shared drawable's bounds must match this bitmap, since a different size
                    // could have been set earlier.
                    icsample.setBounds(0, 0, iconsize - 1, iconsize - 1);
                    icsample.draw(canvas);
                } else {
                    icsamplegray.setBounds(0, 0, iconsize - 1, iconsize - 1);
                    icsamplegray.draw(canvas);
                }
                imageView.setImageBitmap(bitmap);
                // Each cell captures its own index for the listener, because index keeps changing.
                final int finalIndex = index;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the stored entry, then repaints just this view from the new value,
                        // without rebuilding the grid.
                        Objects.requireNonNull(instancecustomedit.get(appWidgetId)).set(finalIndex, !Objects.requireNonNull(instancecustomedit.get(appWidgetId)).get(finalIndex));
                        Bitmap bitmap = Bitmap.createBitmap(finalIconsize, finalIconsize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        if (Objects.requireNonNull(instancecustomedit.get(appWidgetId)).get(finalIndex)) {
                            icsample.setBounds(0, 0, finalIconsize - 1, finalIconsize - 1);
                            icsample.draw(canvas);
                        } else {
                            icsamplegray.setBounds(0, 0, finalIconsize - 1, finalIconsize - 1);
                            icsamplegray.draw(canvas);
                        }

                        ((ImageView) v).setImageBitmap(bitmap);
                    }
                });
                // Cells are added in loop order, which matches the order of the indexes.
                gridLayout.addView(imageView);
            }
        }
    }

}
