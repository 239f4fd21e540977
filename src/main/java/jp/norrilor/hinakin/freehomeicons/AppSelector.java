/*
 * Lets the user pick which apps a given home-screen widget shows, and in what order, by editing a
 * private copy of that widget's icon-order list. onCreate reads the widget id from the launching
 * intent, copies that widget's entries from FreeHomeIcons.instancemap into the static instancemap,
 * and binds a MyAdapter and a drag helper to the list view. The buttons edit that copy in place
 * (reset, check all, uncheck all, sort checked to the top) and call notifyDataSetChanged. OK saves
 * the copy as JSON and hands it to FreeHomeIcons, while Cancel and Up just finish.
 */
package jp.norrilor.hinakin.freehomeicons;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AppSelector extends AppCompatActivity {
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id, and in that case
     * onCreate finishes the activity at once.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Static, so one map is shared by every instance of this activity; each onCreate replaces it,
     * and only the entry for mAppWidgetId is ever read or written.
     */
    static Map<Integer, ArrayList<IconOrderTable>> instancemap;
    /**
     * Its order sets the rows given to the adapter and is the order Reset rebuilds the list from.
     */
    ArrayList<IconList> i_iconlistarray;
    private ItemTouchHelper itemTouchHelper;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appselector);

        RecyclerView rv = findViewById(R.id.output);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) { mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); }
        // Returning here also keeps the lookup below from running without a widget id.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return; } // 異常

        // New lists of new IconOrderTable entries, so edits here leave the FreeHomeIcons lists
        // alone until OK.
        i_iconlistarray = new ArrayList<>(FreeHomeIcons.iconlistarray);
        instancemap = new HashMap<>();
        instancemap.put(mAppWidgetId, new ArrayList<>());
        // requireNonNull throws NullPointerException if FreeHomeIcons holds no list for this
        // widget, so that list must exist before this activity starts.
        for (IconOrderTable io : Objects.requireNonNull(FreeHomeIcons.instancemap.get(mAppWidgetId))) {
            Objects.requireNonNull(instancemap.get(mAppWidgetId)).add(new IconOrderTable(io.apppackage, io.order, io.enable));
        }
        adapter = new MyAdapter(i_iconlistarray, this, mAppWidgetId);
        rv.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rv.addItemDecoration(itemDecoration);
        findViewById(R.id.appselectok).setOnClickListener(mOnOkClickListener);
        findViewById(R.id.appselectreset).setOnClickListener(mOnResetClickListener);
        findViewById(R.id.appselectall).setOnClickListener(mOnCheckAllClickListener);
        findViewById(R.id.appunselectall).setOnClickListener(mOnUncheckAllClickListener);
        findViewById(R.id.appsortselected).setOnClickListener(mOnSortSelectedClickListener);
        findViewById(R.id.appselectcancel).setOnClickListener(mOnCancelClickListener);

        // ドラッグ＆ドロップで位置を変更するリスナー
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Both positions are read before anything moves; notifyItemMoved is sent first and
                // the backing list is then shifted to match.
                int from = viewHolder.getAbsoluteAdapterPosition();
                int to = target.getAbsoluteAdapterPosition();
                adapter.notifyItemMoved(from,to);

                IconOrderTable io = new IconOrderTable(Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(from).apppackage, Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(from).order, Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(from).enable);
                // Shifts each entry between the two positions one step toward from, then drops the
                // saved copy at to. For example, moving from 1 to 3 in [A,B,C,D] sets slot 1 to C
                // and slot 2 to D, then slot 3 to the copy of B, giving [A,C,D,B]; the order
                // fields move with their entries unchanged.
                if (to > from) {
                    for (int i = from; i <to;) {
                        i++;
                        Objects.requireNonNull(instancemap.get(mAppWidgetId)).set(from, Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(i));
                        from = i;
                    }
                } else {
                    for (int i = from; i > to;) {
                        i--;
                        Objects.requireNonNull(instancemap.get(mAppWidgetId)).set(from, Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(i));
                        from = i;
                    }
                }
                Objects.requireNonNull(instancemap.get(mAppWidgetId)).set(to, io);
                return true;
            }
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // With long press off, a drag starts only when some code calls startDrag on this
                // helper, which getItemTouchHelper hands out.
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(rv);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    View.OnClickListener mOnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = getBaseContext();
            if (instancemap != null) {
                if (instancemap.containsKey(mAppWidgetId)) {
                    Gson gson = new Gson();
                    // The list is stored as JSON under "iconorder" plus the widget id. apply
                    // writes in the background. FreeHomeIcons gets it too, for the next visit.
                    SharedPreferences.Editor editor = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".FreeHomeIcons", MODE_PRIVATE).edit();
                    editor.putString("iconorder" + mAppWidgetId, gson.toJson(instancemap.get(mAppWidgetId)));
                    editor.apply(); // ここで適用
                    // Both maps now hold the same list object, so later edits to one show in the
                    // other.
                    FreeHomeIcons.instancemap.put(mAppWidgetId, instancemap.get(mAppWidgetId));
                }
            }
            // Finishes whether or not anything was saved.
            finish();
        }
    };
    View.OnClickListener mOnCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Leaves FreeHomeIcons untouched, so edits made on screen are dropped.
            finish();
        }
    };
    View.OnClickListener mOnResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = 0;
            // Builds a fresh list holding every app in i_iconlistarray order, with order set to
            // its index from 0 and enabled set to true.
            if (instancemap == null) { instancemap = new HashMap<>(); }
            instancemap.put(mAppWidgetId, new ArrayList<>());
            for (IconList iconList : i_iconlistarray) {
                IconOrderTable io = new IconOrderTable(iconList.apppackage, i, true);
                Objects.requireNonNull(instancemap.get(mAppWidgetId)).add(io);
                i++;
            }
            adapter.notifyDataSetChanged();
        }
    };
    View.OnClickListener mOnCheckAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (IconOrderTable io : Objects.requireNonNull(instancemap.get(mAppWidgetId))) {
                io.enable = true;
            }
            adapter.notifyDataSetChanged();
        }
    };
    View.OnClickListener mOnUncheckAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (IconOrderTable io : Objects.requireNonNull(instancemap.get(mAppWidgetId))) {
                // Entries for this app's own package stay enabled.
                if (!io.apppackage.equals(BuildConfig.APPLICATION_ID)) {
                    io.enable = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };
    View.OnClickListener mOnSortSelectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For each position, finds the first enabled entry at or after it and swaps it in.
            // With [A off, B on, C off, D on] the passes give [B,A,C,D], then [B,D,C,A]: checked
            // entries keep their relative order, but unchecked ones can be reordered. An empty or
            // one-item list skips the loop.
            for (int i = 0; i < Objects.requireNonNull(instancemap.get(mAppWidgetId)).size() - 1; i++) {
                for (int j = i; j < Objects.requireNonNull(instancemap.get(mAppWidgetId)).size(); j++) {
                    if (!Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(j).enable) { continue; }
                    if (j != i) {
                        // The entry at j is copied before slot i overwrites it.
                        IconOrderTable io = new IconOrderTable(Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(j).apppackage, Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(j).order, Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(j).enable);
                        Objects.requireNonNull(instancemap.get(mAppWidgetId)).set(j, Objects.requireNonNull(instancemap.get(mAppWidgetId)).get(i));
                        Objects.requireNonNull(instancemap.get(mAppWidgetId)).set(i, io);
                    }
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };
    public ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate only finishes, like Cancel, without saving.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
