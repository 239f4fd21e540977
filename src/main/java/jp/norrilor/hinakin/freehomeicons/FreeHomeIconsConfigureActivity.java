/*
 * Configures one home-screen app widget instance and stores its settings in a shared preference
 * file. The launching intent supplies the widget id, and the activity closes at once if that id is
 * missing. A disclosure screen is shown until it has been accepted once. The first launch for each
 * widget writes default flags and builds the icon order. Seek bars, check boxes and a spinner edit
 * the val_* fields and redraw a live sample. OK writes those fields to preferences, redraws the
 * widget and returns the id, and Cancel writes nothing. The static save/load helpers can be called
 * with any Context.
 */
package jp.norrilor.hinakin.freehomeicons;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The configuration screen for the {@link FreeHomeIcons FreeHomeIcons} AppWidget.
 */

public class FreeHomeIconsConfigureActivity extends AppCompatActivity {

    /**
     * Every widget shares this one preference file. Per-widget keys are a prefix with the widget
     * id appended, so widget 17's icon size is stored under "iconsize17". The disclosure key is
     * stored without an id, so it applies to the whole app.
     */
    final public static String PREFS_NAME = "jp.norrilor.hinakin.freehomeicons.FreeHomeIcons";
    final private static String PREF_PREFIX_SIZE_KEY = "iconsize";
    private static final String PREF_PREFIX_MARGIN_KEY = "marginsize";
    private static final String PREF_PREFIX_MARGINRATE_KEY = "marginrate";
    private static final String PREF_PREFIX_FONT_KEY = "fontsize";
    private static final String PREF_PREFIX_FONTRATE_KEY = "fontrate";
    public static final String PREF_PREFIX_COLUMNS_KEY = "columns";
    public static final String PREF_PREFIX_ROWS_KEY = "rows";
    public static final String PREF_PREFIX_TEXTENABLE_KEY = "textenable";
    public static final String PREF_PREFIX_TOASTENABLE_KEY = "toastenable";
    /**
     * Each red, green and blue channel of the font colour is stored as its own int in the range 0
     * to 255.
     */
    private static final String PREF_PREFIX_R_KEY = "fontcolorR";
    private static final String PREF_PREFIX_G_KEY = "fontcolorG";
    private static final String PREF_PREFIX_B_KEY = "fontcolorB";
    public static final String PREF_PREFIX_PATTERN_KEY = "pattern";
    public static final String PREF_PREFIX_DISCLOSURE_KEY = "disclosure";
    public static final String PREF_PREFIX_CUSTOMEDIT_KEY = "costomedit";
    /**
     * This key is stored per widget. If no value exists for an id, that widget is on its first
     * launch.
     */
    public static final String PREF_PREFIX_VERSION_KEY = "version";

    public static final String PREF_PREFIX_ICONORDER_KEY = "iconorder";

    /**
     * This starts out invalid. onCreate replaces it from the intent extras and finishes if it
     * stays invalid, so every later handler sees a real widget id.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The val_* fields are working copies that the controls edit. They reach preferences only in
     * the OK handler, so Cancel or Back leaves the stored settings unchanged.
     */
    int val_iconsize;
    /**
     * This holds the margin rate, meaning percent of a column's width, not a pixel size. It is
     * loaded from and saved to the margin-rate key.
     */
    int val_marginsize;
    int val_fontsize;
    int val_fontcolorR;
    int val_fontcolorG;
    int val_fontcolorB;
    /**
     * maxsize is the upper bound of the icon-size seek bar, in dp. It is set in onCreate from the
     * shorter screen side.
     */
    int widthPixels, heightPixels,maxsize;
    /**
     * The RATE bounds limit percentages of a column width. BACKMIN is the R+G+B sum above which
     * the sample text gets a dark background.
     */
    final int ICONSIZEMIN = 24,MARGINSIZEMIN = 0,MARGINRATEMIN = 0,FONTSIZEMIN = 6,FONTSIZEMAX = 32,RATEMIN = 15,RATEMAX=40,FONTCOLORMIN = 0,FONTCOLORMAX = 255,BACKMIN = 300;
    /**
     * The column count is loaded once in onCreate. All three preview methods divide by it, so it
     * must be positive.
     */
    int columnnum;
    SeekBar seekBar_iconsize,seekBar_marginsize,seekBar_fontsize,seekBar_fontcolorR,seekBar_fontcolorG,seekBar_fontcolorB;
    CheckBox checkBoxtext,checkBoxToast;
    /**
     * These flags are kept as the strings "enable" or "disable", the same values written to
     * preferences, rather than as booleans.
     */
    String textenable,toastenable;
    Spinner spinner_pattern;
    /**
     * This records whether the sample text currently has the dark grey background, so
     * setSampleText repaints only when the colour crosses the threshold.
     */
    boolean graytext = false;

    /**
     * Commits the edited values, redraws this widget, and returns RESULT_OK with the widget id so
     * the host keeps the widget.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = FreeHomeIconsConfigureActivity.this.getBaseContext();

            saveMarginRatePref(context,mAppWidgetId,val_marginsize);
            saveFontRatePref(context,mAppWidgetId,val_fontsize);
            saveFontColorPref(context,mAppWidgetId,val_fontcolorR,val_fontcolorG,val_fontcolorB);
            saveTextEnablePref(context,mAppWidgetId,textenable);
            saveToastEnablePref(context,mAppWidgetId,toastenable);
            // getSelectedItemPosition returns -1 when nothing is selected. The range check keeps
            // that value, or any index above 4, out of the stored pattern.
            int pattern = spinner_pattern.getSelectedItemPosition();
            if(pattern >= 0 && pattern <= 4) {
                savePatternPref(context,mAppWidgetId,pattern);
            }

            // The widget is redrawn before finishing, so the home screen shows the new settings as
            // soon as this screen closes.
            FreeHomeIcons.updateAppWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // finishAndRemoveTask also removes the task from the recent-apps list after the result
            // is set.
            setResult(RESULT_OK, resultValue);
            finishAndRemoveTask();
        }
    };

    /**
     * Builds the screen for one widget. It validates the id, may launch the disclosure screen, and
     * prepares per-widget preferences and icon order. It then loads the stored values into the
     * controls, attaches listeners that keep the val_* fields and the sample up to date, and draws
     * the first preview.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // RESULT_CANCELED is set first. If the activity finishes early or the user backs out, the
        // host then gets a cancel result for the widget.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id there is no widget to configure, so the activity closes before any
        // layout or preference work.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // Resources.getSystem() reports the full display, so the width here is in physical pixels.
        // The preview methods scale from it.
        widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        // maxsize is 30 percent of the shorter side, converted from pixels to dp. For example, a
        // 1080 x 2340 screen with density 2.75 gives 1080*0.3/2.75 ≈ 117.8, which truncates to
        // 117.
        maxsize = (int)(Math.min(widthPixels,heightPixels)*0.3/getResources().getDisplayMetrics().density);
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default "reject" means the disclosure is shown on every launch until "accepted" has
        // been stored.
        String disclosure = sharedPrefs.getString(PREF_PREFIX_DISCLOSURE_KEY,"reject");
        if (disclosure.equals("reject")) {
            // The launcher is registered inside onCreate because activity-result launchers must be
            // registered before the activity is started.
            ActivityResultLauncher<Intent> launcherDisclosure = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // isAccept stays false for any outcome other than RESULT_OK with an
                            // extra equal to "ACCEPT". That covers a back press, missing data or
                            // any other string.
                            boolean isAccept = false;
                            if (result.getResultCode() == RESULT_OK){
                                // There are no request codes
                                Intent data = result.getData();
                                if (data != null) {
                                    Bundle disextras = data.getExtras();
                                    if (disextras != null) {
                                        String accept = disextras.getString("jp.norrilor.hinakin.freehomeicons.DISCLOSURE", "REJECT");
                                        if (accept.equals("ACCEPT")) {
                                            isAccept = true;
                                            //do not display again
                                            Context context = FreeHomeIconsConfigureActivity.this;
                                            SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                                            prefs.putString(PREF_PREFIX_DISCLOSURE_KEY, "accepted");
                                            prefs.apply();
                                        }
                                    }
                                }
                            }
                            if (!isAccept) {
                                finish(); // 許諾されなかった場合，アクティビティを終了する．
                            }
                        }
                    });
            // The launch is asynchronous. onCreate keeps building the configuration screen below,
            // and that screen is closed later if the disclosure is refused.
            Intent disintent = new Intent(this, Disclosure.class);
            disintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            launcherDisclosure.launch(disintent);
        }

        // The flags are loaded before the first-launch check, so that branch can write the
        // defaults ("enable" and "disable") as explicit values.
        textenable = loadTextEnablePref(this,mAppWidgetId);
        toastenable = loadToastEnablePref(this,mAppWidgetId);

        String version = sharedPrefs.getString(PREF_PREFIX_VERSION_KEY + mAppWidgetId, "initial");
        // On the first launch for this id, the defaults are saved and the icon order is
        // initialised. On later launches the existing order is updated instead. Both branches
        // rebuild the icon list before touching the order.
        if(version.equals("initial")) {//first launch
            saveTextEnablePref(this, mAppWidgetId, textenable);
            saveToastEnablePref(this, mAppWidgetId, toastenable);
            FreeHomeIcons.makeIconList(this);
            FreeHomeIcons.initIconOrder(this,mAppWidgetId);
            SharedPreferences.Editor prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Storing the app's version string for this id sends every later launch down the else
            // branch.
            prefs.putString(PREF_PREFIX_VERSION_KEY + mAppWidgetId, getResources().getString(R.string.version));
            prefs.apply();
        }else{
            FreeHomeIcons.makeIconList(this);
            FreeHomeIcons.updateIconOrder(this,mAppWidgetId);
        }

        setContentView(R.layout.config);
        // The four listeners are instance field initialisers. They are already non-null here even
        // though they are declared below onCreate in the source.
        findViewById(R.id.config_ok).setOnClickListener(mOnClickListener);
        findViewById(R.id.config_cancel).setOnClickListener(mOnCancelListener);
        findViewById(R.id.config_appselect).setOnClickListener(mOnAppselectListener);
        findViewById(R.id.config_patternedit).setOnClickListener(mOnPatternEditListener);

        // The default icon size is 40 when none is stored.
        val_iconsize = loadIconSizePref(this,mAppWidgetId);
        columnnum = loadColumnsPref(this,mAppWidgetId);
        // Default margin rate is 10 percent; default font rate is 20 percent; each colour channel
        // defaults to 255.
        val_marginsize = loadMarginRatePref(this,mAppWidgetId);
        val_fontsize = loadFontRatePref(this,mAppWidgetId);
        val_fontcolorR = loadFontRedPref(this,mAppWidgetId);
        val_fontcolorG = loadFontGreenPref(this,mAppWidgetId);
        val_fontcolorB = loadFontBluePref(this,mAppWidgetId);

        //spinner
        spinner_pattern = findViewById(R.id.config_patternselect);
        // The entries come from the pattern_array resource. Their positions are the pattern
        // numbers saved on OK.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.pattern_array,
                        R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner_pattern.setAdapter(adapter);

        // The stored pattern index defaults to 1 and selects the matching spinner entry.
        int selpattern = loadPatternPref(this,mAppWidgetId);
        spinner_pattern.setSelection(selpattern);

        final Context context = this;

        seekBar_iconsize = findViewById(R.id.seekBar_iconsize);
        // Progress is set before min and max, and the real value only after setMax. SeekBar's
        // default max is 100, so a saved size above 100 would be clipped if it were set earlier.
        // The listener is attached afterwards, so these calls do not touch val_iconsize.
        seekBar_iconsize.setProgress(ICONSIZEMIN);
        seekBar_iconsize.setMin(ICONSIZEMIN);
        seekBar_iconsize.setMax(maxsize);
        seekBar_iconsize.setProgress(val_iconsize);
        seekBar_iconsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int progress = 0;
                // The clamp keeps val_iconsize within 24 to maxsize even if the bar reports a
                // value outside its bounds.
                if(i < ICONSIZEMIN) {
                     progress = ICONSIZEMIN;
                }else{
                    if(i > maxsize){
                        progress = maxsize;
                    }else{
                        progress = i;
                    }
                }
                val_iconsize = progress;
                // The sample is redrawn through setSampleSize, which computes its size from the
                // margin rate and column count.
                setSampleSize(context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar_marginsize = findViewById(R.id.seekBar_iconmargin);
        // The same order is used here: progress, then min, then max, then the stored rate.
        seekBar_marginsize.setProgress(MARGINRATEMIN);
        seekBar_marginsize.setMin(MARGINRATEMIN);
        seekBar_marginsize.setMax(RATEMAX);
        seekBar_marginsize.setProgress(val_marginsize);
        seekBar_marginsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                final int progress;
                // The margin rate is clamped to 0–40 percent and only the sample margins are
                // redrawn.
                if(i < MARGINRATEMIN) {
                    progress = MARGINRATEMIN;
                }else{
                    if(i > RATEMAX){
                        progress = RATEMAX;
                    }else{
                        progress = i;
                    }
                }
                val_marginsize = progress;
                setSampleMargin(context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar_fontsize = findViewById(R.id.seekBar_fontsize);
        seekBar_fontsize.setProgress(RATEMIN);
        seekBar_fontsize.setMin(RATEMIN);
        seekBar_fontsize.setMax(RATEMAX);
        seekBar_fontsize.setProgress(val_fontsize);
        // The font-size bar can only be moved while text display is enabled, and the check box
        // below toggles it.
        seekBar_fontsize.setEnabled(textenable.equals("enable"));
        seekBar_fontsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                final int progress;
                // The font rate is clamped to 15–40 percent before the sample text is resized.
                if(i < RATEMIN) {
                    progress = RATEMIN;
                }else{
                    if(i > RATEMAX){
                        progress = RATEMAX;
                    }else{
                        progress = i;
                    }
                }
                val_fontsize = progress;
                setSampleText(context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        checkBoxtext = findViewById(R.id.checkBoxText);
        checkBoxtext.setChecked(textenable.equals("enable"));
        checkBoxtext.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Besides setting the flag, this enables or disables the font-size bar and shows
                // or hides the sample text. INVISIBLE keeps the text's space, so the preview
                // layout does not shift.
                if (isChecked) {
                    textenable = "enable";
                    seekBar_fontsize.setEnabled(true);
                    //sample text
                    findViewById(R.id.sampletext1).setVisibility(View.VISIBLE);
                }else{
                    textenable = "disable";
                    seekBar_fontsize.setEnabled(false);
                    //sample text
                    findViewById(R.id.sampletext1).setVisibility(View.INVISIBLE);
                }
            }

        });
        // The toast flag only updates the field. It is written to preferences when OK is pressed.
        checkBoxToast = findViewById(R.id.checkBoxToast);
        checkBoxToast.setChecked(toastenable.equals("enable"));
        checkBoxToast.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toastenable = "enable";
                }else{
                    toastenable = "disable";
                }
            }

        });
        TextView fontcolor = findViewById(R.id.val_fontcolor);
        // The swatch starts with the stored colour, which is white (255, 255, 255) by default.
        fontcolor.setBackgroundColor(getcolorfromSeekbar(val_fontcolorR,val_fontcolorG,val_fontcolorB));

        seekBar_fontcolorR = findViewById(R.id.seekBar_fontcolorR);
        // Each colour bar is bounded to 0–255, which keeps getcolorfromSeekbar's packed value
        // valid.
        seekBar_fontcolorR.setProgress(FONTCOLORMIN);
        seekBar_fontcolorR.setMin(FONTCOLORMIN);
        seekBar_fontcolorR.setMax(FONTCOLORMAX);
        seekBar_fontcolorR.setProgress(val_fontcolorR);
        seekBar_fontcolorR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                final int progress;
                if(i < FONTCOLORMIN) {
                    progress = FONTCOLORMIN;
                }else{
                    if(i > FONTCOLORMAX){
                        progress = FONTCOLORMAX;
                    }else{
                        progress = i;
                    }
                }
                // A channel change recolours both the swatch and the sample text. The other two
                // channels are read from their fields.
                val_fontcolorR = progress;
                TextView fontcolor = findViewById(R.id.val_fontcolor);
                fontcolor.setBackgroundColor(getcolorfromSeekbar(val_fontcolorR,val_fontcolorG,val_fontcolorB));
                //sample text
                setSampleText(context);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBar_fontcolorG = findViewById(R.id.seekBar_fontcolorG);
        seekBar_fontcolorG.setProgress(FONTCOLORMIN);
        seekBar_fontcolorG.setMin(FONTCOLORMIN);
        seekBar_fontcolorG.setMax(FONTCOLORMAX);
        seekBar_fontcolorG.setProgress(val_fontcolorG);
        seekBar_fontcolorG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                final int progress;
                if(i < FONTCOLORMIN) {
                    progress = FONTCOLORMIN;
                }else{
                    if(i > FONTCOLORMAX){
                        progress = FONTCOLORMAX;
                    }else{
                        progress = i;
                    }
                }
                // This follows the same flow as the red bar, for the green channel.
                val_fontcolorG = progress;
                TextView fontcolor = findViewById(R.id.val_fontcolor);
                fontcolor.setBackgroundColor(getcolorfromSeekbar(val_fontcolorR,val_fontcolorG,val_fontcolorB));
                //sample text
                setSampleText(context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar_fontcolorB = findViewById(R.id.seekBar_fontcolorB);
        seekBar_fontcolorB.setProgress(FONTCOLORMIN);
        seekBar_fontcolorB.setMin(FONTCOLORMIN);
        seekBar_fontcolorB.setMax(FONTCOLORMAX);
        seekBar_fontcolorB.setProgress(val_fontcolorB);
        seekBar_fontcolorB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                final int progress;
                if(i < FONTCOLORMIN) {
                    progress = FONTCOLORMIN;
                }else{
                    if(i > FONTCOLORMAX){
                        progress = FONTCOLORMAX;
                    }else{
                        progress = i;
                    }
                }
                // This follows the same flow as the red bar, for the blue channel.
                val_fontcolorB = progress;
                TextView fontcolor = findViewById(R.id.val_fontcolor);
                fontcolor.setBackgroundColor(getcolorfromSeekbar(val_fontcolorR,val_fontcolorG, val_fontcolorB));
                //sample text
                setSampleText(context);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //display sample widget
        setSampleMargin(this);
        // The first preview is drawn once every val_* field and columnnum is loaded. The margin is
        // set before the size, but the two calls set independent layout values.
        setSampleSize(this);
        setSampleText(this);

        //set visible
        if(textenable.equals("enable")){
            // The initial visibility has to be set here because the check box listener only fires
            // on later changes.
            findViewById(R.id.sampletext1).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.sampletext1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves nothing. It redraws the widget from whatever is already stored and returns
     * RESULT_CANCELED with the id.
     */
    View.OnClickListener mOnCancelListener = new View.OnClickListener() {
        public void onClick(View v) {

            final Context context = FreeHomeIconsConfigureActivity.this;

            FreeHomeIcons.updateAppWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_CANCELED, resultValue);
            finishAndRemoveTask();
        }
    };

    /**
     * Opens the app selector for this widget in a new task. This configuration screen stays open
     * underneath.
     */
    View.OnClickListener mOnAppselectListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = FreeHomeIconsConfigureActivity.this;
            Intent intent = new Intent(FreeHomeIconsConfigureActivity.this, AppSelector.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    /**
     * Decides from the stored column and row counts, not the spinner's current selection, whether
     * the custom pattern editor can open. The pair must match an entry in CustomPattern's parallel
     * arrays tabtitlex and tabtitley.
     */
    View.OnClickListener mOnPatternEditListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = FreeHomeIconsConfigureActivity.this;
            // Both counts default to 5, so a widget with nothing stored is checked as 5 x 5.
            int columnnum = loadColumnsPref(context,mAppWidgetId);
            int rownum = loadRowsPref(context,mAppWidgetId);
            boolean editable = false;
            for(int i=0;i<CustomPattern.tabtitlex.length;i++) {
                // The loop stops at the first index where both the column count and the row count
                // match.
                if (CustomPattern.tabtitlex[i] == columnnum && CustomPattern.tabtitley[i] == rownum) {
                    editable = true; //Custom pattern
                    break;
                }
            }
            if(editable) {
                Intent intent = new Intent(FreeHomeIconsConfigureActivity.this, CustomPattern.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else{ //uneditable
                String title = getResources().getString(R.string.uneditabletitle);
                // The message ends with the layout checked, for example "(5x5)" with the default
                // counts.
                String message = getResources().getString(R.string.uneditable)+"("+columnnum+"x"+rownum+")";
                AlertDialog alertDialog = new AlertDialog.Builder(FreeHomeIconsConfigureActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // The OK handler is empty, so the button just dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create();
                alertDialog.show();
            }
        }
    };

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * load right after a save in the same process already sees the new value.
     */
    static void saveIconSizePref(Context context, int appWidgetId, int size) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_SIZE_KEY + appWidgetId, size);
        prefs.apply();
    }
    // Read the iconSize from the SharedPreferences object for this widget.
    static int loadIconSizePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This returns 40 when no size is stored for this widget.
        return prefs.getInt(PREF_PREFIX_SIZE_KEY + appWidgetId, 40);
    }

    static void saveMarginSizePref(Context context, int appWidgetId, int size) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_MARGIN_KEY + appWidgetId, size);
        prefs.apply();
    }

    /**
     * Reads the margin as a percentage of a column width, defaulting to 10. This is the value the
     * seek bar edits and OK saves.
     */
    static int loadMarginRatePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_MARGINRATE_KEY + appWidgetId, 10);
    }

    static void saveMarginRatePref(Context context, int appWidgetId, int size) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_MARGINRATE_KEY + appWidgetId, size);
        prefs.apply();
    }

    /**
     * This pixel-style margin uses its own "marginsize" key and default of 6. It is separate from
     * the margin rate.
     */
    static int loadMarginSizePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_MARGIN_KEY + appWidgetId, 6);
    }

    static void saveFontSizePref(Context context, int appWidgetId, int size) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_FONT_KEY + appWidgetId, size);
        prefs.apply();
    }

    /**
     * The font size uses its own key and defaults to 12. It is separate from the font rate.
     */
    static int loadFontSizePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_FONT_KEY + appWidgetId, 12);
    }

    static void saveFontRatePref(Context context, int appWidgetId, int size) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_FONTRATE_KEY + appWidgetId, size);
        prefs.apply();
    }

    /**
     * Reads the font size as a percentage of a column width. It defaults to 20, which lies inside
     * the 15–40 bar range.
     */
    static int loadFontRatePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_FONTRATE_KEY + appWidgetId, 20);
    }

    static void savePatternPref(Context context, int appWidgetId, int pattern) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_PATTERN_KEY + appWidgetId, pattern);
        prefs.apply();
    }

    /**
     * The default pattern index is 1.
     */
    static int loadPatternPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_PATTERN_KEY + appWidgetId, 1);
    }

    static void saveColumnsPref(Context context, int appWidgetId, int columns) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_COLUMNS_KEY + appWidgetId, columns);
        prefs.apply();
    }

    /**
     * Columns and rows each default to 5 when nothing is stored for the widget.
     */
    static int loadColumnsPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_COLUMNS_KEY + appWidgetId, 5);
    }

    static void saveRowsPref(Context context, int appWidgetId, int rows) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_ROWS_KEY + appWidgetId, rows);
        prefs.apply();
    }

    static int loadRowsPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_ROWS_KEY + appWidgetId, 5);
    }

    static void saveTextEnablePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_TEXTENABLE_KEY + appWidgetId, text);
        prefs.apply();
    }

    static String loadTextEnablePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Text display is on by default.
        return prefs.getString(PREF_PREFIX_TEXTENABLE_KEY + appWidgetId, "enable");
    }

    static void saveToastEnablePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_TOASTENABLE_KEY + appWidgetId, text);
        prefs.apply();
    }

    static String loadToastEnablePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Toast display is off by default.
        return prefs.getString(PREF_PREFIX_TOASTENABLE_KEY + appWidgetId, "disable");
    }

    /**
     * All three channels go into one editor and one apply(), so they are committed together.
     */
    static void saveFontColorPref(Context context, int appWidgetId,int valR,int valG,int valB ) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt(PREF_PREFIX_R_KEY + appWidgetId, valR);
        prefs.putInt(PREF_PREFIX_G_KEY + appWidgetId, valG);
        prefs.putInt(PREF_PREFIX_B_KEY + appWidgetId, valB);
        prefs.apply();
    }

    static int loadFontRedPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each channel defaults to 255, so the default font colour is white.
        return prefs.getInt(PREF_PREFIX_R_KEY + appWidgetId, 255);
    }
    static int loadFontGreenPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_G_KEY + appWidgetId, 255);
    }
    static int loadFontBluePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_PREFIX_B_KEY + appWidgetId, 255);
    }

    /**
     * Places the two sample icons. The margin is widthPixels × margin rate / columns / 100, in
     * integer pixels. For example, 1080 px × 10 percent / 5 columns gives 10800/5 = 2160, then
     * 2160/100 = 21. The end margin of the first image and the start margin of the second together
     * make a 42 px gap.
     */
    public void setSampleMargin(Context context){
        //sample image
        int margin = (widthPixels * val_marginsize/columnnum)/100;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) findViewById(R.id.sampleimage1).getLayoutParams();
        lp.setMarginEnd(margin);
        // The layout params are assigned again so the view lays itself out with the new margin.
        findViewById(R.id.sampleimage1).setLayoutParams(lp);
        lp = (ConstraintLayout.LayoutParams) findViewById(R.id.sampleimage2).getLayoutParams();
        lp.setMarginStart(margin);
        findViewById(R.id.sampleimage2).setLayoutParams(lp);
    }

    /**
     * Sizes both sample icons as widthPixels × (100 − margin rate) / columns / 100. With 1080 px,
     * 10 percent and 5 columns this gives 97200/5 = 19440, then 19440/100 = 194 px. Together with
     * the 21 px margin that nearly fills one 216 px column.
     */
    public void setSampleSize(Context context){
        int size = (widthPixels * (100 - val_marginsize)/columnnum)/100;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) findViewById(R.id.sampleimage1).getLayoutParams();
        lp.width = size;
        lp.height = size;
        findViewById(R.id.sampleimage1).setLayoutParams(lp);
        lp = (ConstraintLayout.LayoutParams) findViewById(R.id.sampleimage2).getLayoutParams();
        lp.width = size;
        lp.height = size;
        findViewById(R.id.sampleimage2).setLayoutParams(lp);
        }

    /**
     * Sizes and colours the sample text. The pixel size is widthPixels × font rate / columns /
     * 100, so 1080 × 20 / 5 / 100 = 43 px. setTextSize takes sp, so the value is divided by
     * scaledDensity, giving about 15.6 sp at 2.75.
     */
    public void setSampleText(Context context){
        //text
        int size = (widthPixels * val_fontsize/columnnum)/100;
        TextView tv = findViewById(R.id.sampletext1);
        tv.setTextSize(size/context.getResources().getDisplayMetrics().scaledDensity);
        tv.setTextColor(getcolorfromSeekbar(val_fontcolorR,val_fontcolorG,val_fontcolorB));
        // Light colours whose R+G+B sum is above 300, such as the default white at 765, get a dark
        // grey background so the text stays readable. When the sum is 300 or less and graytext is
        // still false, the layout's own background is left as is.
        if((val_fontcolorR+val_fontcolorG+val_fontcolorB)>BACKMIN) {
            if (!graytext) {
                graytext = true;
                findViewById(R.id.sampletext1).setBackgroundColor(0xFF454545);
            }
        }else{
            if (graytext) {
                findViewById(R.id.sampletext1).setBackgroundColor(Color.WHITE);
                graytext = false;
            }
        }
    }

    /**
     * Packs opaque ARGB as alpha 0xFF, then red shifted 16 bits, green shifted 8 bits, and blue.
     * For example, (255, 128, 0) gives 0xFF000000 + 0xFF0000 + 0x8000 = 0xFFFF8000. The sum is
     * negative as a Java int, which is the expected form for an opaque colour. Inputs must stay
     * within 0–255, or they spill into the neighbouring channel.
     */
    static int getcolorfromSeekbar(int r, int g, int b){
        return 0xFF000000 + (r * 256 * 256) + (g * 256) + b;
    }

}
