/*
 * Robolectric tests of the widget configuration. They cover its first-run disclosure, the seek
 * bars, check boxes and pattern spinner that drive the sample and the saved settings, and Cancel
 * for a size the custom pattern table lacks. Results are read back through the configuration's own
 * load methods, the activity result code, and the labels of the redrawn widget.
 */
package jp.norrilor.hinakin.freehomeicons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    /** Opens the configuration, answers its disclosure with the given button, and hands the result back. */
    private FreeHomeIconsConfigureActivity answerDisclosure(int button) {
        // With no acceptance stored, a new configuration first starts Disclosure for a result.
        FreeHomeIconsConfigureActivity config = TestApps.configure(TestApps.addWidget()).get();
        ShadowActivity.IntentForResult shown = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(Disclosure.class.getName(), shown.intent.getComponent().getClassName());
        Disclosure disclosure = Robolectric.buildActivity(Disclosure.class, shown.intent).setup().get();
        disclosure.findViewById(button).performClick();
        assertTrue(disclosure.isFinishing());
        // The two activities run as separate controllers, so the disclosure's result code and
        // intent are handed to the configuration by hand.
        shadowOf(config).receiveResult(shown.intent, shadowOf(disclosure).getResultCode(), shadowOf(disclosure).getResultIntent());
        return config;
    }

    @Test
    public void disclosureAcceptIsRememberedAndRejectClosesTheConfiguration() {
        FreeHomeIconsConfigureActivity accepted = answerDisclosure(R.id.disclosure_accept);
        // Accept keeps the configuration open, and a second configuration starts no disclosure, so
        // the acceptance was stored.
        assertFalse(accepted.isFinishing());
        FreeHomeIconsConfigureActivity again = TestApps.configure(TestApps.addWidget()).get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        // commit clears the preferences synchronously, so the next configuration finds no stored
        // acceptance and asks again.
        TestApps.app().getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, 0).edit().clear().commit();
        FreeHomeIconsConfigureActivity rejected = answerDisclosure(R.id.disclosure_reject);
        assertTrue(rejected.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rejected).getResultCode());
    }

    @Test
    public void barsChangeTheSampleAndOkSavesEverySetting() {
        TestApps.install();
        int id = TestApps.addWidget();
        FreeHomeIconsConfigureActivity config = TestApps.configure(id).get();
        int width = config.widthPixels;
        ((SeekBar) config.findViewById(R.id.seekBar_iconmargin)).setProgress(20);
        ConstraintLayout.LayoutParams image = (ConstraintLayout.LayoutParams) config.findViewById(R.id.sampleimage2).getLayoutParams();
        // The sample's margin follows the bar: the width times 20 percent over 5 sample columns.
        // Example: at 320 px, 320 * 20 / 5 / 100 = 12.
        assertEquals(width * 20 / 5 / 100, image.getMarginStart());
        ((SeekBar) config.findViewById(R.id.seekBar_fontcolorR)).setProgress(0);
        // Red at 0, with green and blue still at their starting 255, gives opaque cyan,
        // 0xFF00FFFF.
        assertEquals(0xFF00FFFF, ((ColorDrawable) config.findViewById(R.id.val_fontcolor).getBackground()).getColor());
        ((SeekBar) config.findViewById(R.id.seekBar_fontsize)).setProgress(30);
        // One click on each box flips its default: text goes from on to "disable", and toast goes
        // from off to "enable".
        config.findViewById(R.id.checkBoxText).performClick();
        config.findViewById(R.id.checkBoxToast).performClick();
        ((Spinner) config.findViewById(R.id.config_patternselect)).setSelection(3);
        config.findViewById(R.id.config_ok).performClick();

        Context context = TestApps.app();
        assertEquals(20, FreeHomeIconsConfigureActivity.loadMarginRatePref(context, id));
        assertEquals(30, FreeHomeIconsConfigureActivity.loadFontRatePref(context, id));
        assertEquals(0, FreeHomeIconsConfigureActivity.loadFontRedPref(context, id));
        assertEquals(255, FreeHomeIconsConfigureActivity.loadFontGreenPref(context, id));
        assertEquals("disable", FreeHomeIconsConfigureActivity.loadTextEnablePref(context, id));
        assertEquals("enable", FreeHomeIconsConfigureActivity.loadToastEnablePref(context, id));
        assertEquals(3, FreeHomeIconsConfigureActivity.loadPatternPref(context, id));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        // Checkerboard: the first row's cells 0, 2 and 4 hold the first three apps.
        assertEquals(TestApps.names().get(1), TestApps.labels(id).get(2));
        // Cell 1 is off in the checkerboard, so its label is empty.
        assertEquals("", TestApps.labels(id).get(1));
    }

    @Test
    public void cancelReturnsCanceledAndAnUnlistedSizeCannotBeEdited() {
        int id = TestApps.addWidget();
        FreeHomeIconsConfigureActivity config = TestApps.configure(id).get();
        // 4x3 is not in CustomPattern's size table.
        FreeHomeIconsConfigureActivity.saveColumnsPref(config, id, 4);
        FreeHomeIconsConfigureActivity.saveRowsPref(config, id, 3);
        shadowOf(config).clearNextStartedActivities();
        // With no custom cells for the size, the edit button shows a dialog that names the size
        // and starts no activity.
        config.findViewById(R.id.config_patternedit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("(4x3)"));
        assertNull(shadowOf(config).getNextStartedActivity());

        config.findViewById(R.id.config_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        SharedPreferences prefs = config.getSharedPreferences(FreeHomeIconsConfigureActivity.PREFS_NAME, 0);
        // Cancel stores nothing, so the widget has no pattern key.
        assertFalse(prefs.contains("pattern" + id));
    }
}
