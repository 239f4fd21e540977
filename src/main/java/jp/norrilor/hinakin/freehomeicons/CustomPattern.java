package jp.norrilor.hinakin.freehomeicons;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Holds one {@link PatternEditor} for the widget's saved columns x rows. Save stores the edited
 * cells under "costomedit" plus the widget id and hands them to the widget; Cancel drops them.
 */
public class CustomPattern extends AppCompatActivity {
    /**
     * The sizes that have custom cells, in the order of PatternEditor's offset table: 5x5, 5x6, ...
     * 12x15. Each size's block of cells follows the one before it.
     */
    static final int[] tabtitlex = {5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 8,
            9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
    static final int[] tabtitley = {5, 6, 7, 5, 6, 7, 8, 4, 5, 6, 7, 8, 9, 4, 5, 6, 7, 8, 9, 10,
            5, 6, 7, 8, 9, 10, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_pattern);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            // A new visit starts from the widget's cells, not from edits left by a cancelled one.
            if (PatternEditor.instancecustomedit != null) {
                PatternEditor.instancecustomedit.remove(mAppWidgetId);
            }
            int columns = FreeHomeIconsConfigureActivity.loadColumnsPref(this, mAppWidgetId);
            int rows = FreeHomeIconsConfigureActivity.loadRowsPref(this, mAppWidgetId);
            Bundle args = new Bundle();
            args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            args.putInt("titlex", columns);
            args.putInt("titley", rows);
            args.putString("tabtitle", columns + "x" + rows);
            args.putInt("windowwidth", Resources.getSystem().getDisplayMetrics().widthPixels);
            args.putInt("windowheight", Resources.getSystem().getDisplayMetrics().heightPixels);
            PatternEditor editor = new PatternEditor();
            editor.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.pattern_container, editor).commit();
        }
        findViewById(R.id.pattern_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Boolean> cells = new ArrayList<>(Objects.requireNonNull(PatternEditor.instancecustomedit.get(mAppWidgetId)));
                SharedPreferences.Editor prefs = getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, MODE_PRIVATE).edit();
                prefs.putString(FreeHomeIconsConfigureActivity.PREF_PREFIX_CUSTOMEDIT_KEY + mAppWidgetId, new Gson().toJson(cells));
                prefs.apply();
                FreeHomeIcons.instancecustomedit.put(mAppWidgetId, cells);
                finish();
            }
        });
        findViewById(R.id.pattern_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
