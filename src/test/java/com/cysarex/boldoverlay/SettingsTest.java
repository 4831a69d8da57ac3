/*
 * Robolectric tests of the settings activity. Row 0 is the colour list, whose dialog shows five
 * radio rows picked by touch or D-pad; rows 1 and 2 are the opacity and speed sliders; reset and
 * the action-bar up button finish the activity. Results are read straight from the shared settings
 * file, since that is what the overlay reads. Key presses are sent as a down and an up through
 * dispatchKeyEvent, and the main looper is idled so that posted work such as dialog dismissal runs
 * before asserting.
 */
package com.cysarex.boldoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own set-up activity.
     */
    private final BoldOverlaySettings settings = Robolectric.buildActivity(BoldOverlaySettings.class).setup().get();

    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("boldoverlay_settings", 0);
    }

    private View row(int position) {
        ListView list = settings.getListView();
        // Asks the adapter for a newly bound row, so it reflects the current saved value rather
        // than an earlier bind.
        return list.getAdapter().getView(position, null, list);
    }

    private AlertDialog openColorDialog() {
        // Idles before the click so the list has its rows, and again afterwards so the dialog is
        // showing when it is returned.
        ShadowLooper.idleMainLooper();
        shadowOf(settings.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) colorPreference().getDialog();
    }

    private void press(Window.Callback target, int keyCode) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    private ShapeListPreference colorPreference() {
        return (ShapeListPreference) settings.getPreferenceScreen().getPreference(0);
    }

    private void selectRow(int position) {
        // The selection moves down from row 0 one press at a time; the assert confirms that every
        // press landed.
        for (int i = 0; i < position; i++) press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(position, settings.getSelectedItemPosition());
    }

    private static boolean checked(ListView rows, int position) {
        return ((RadioButton) rows.getChildAt(position).findViewById(R.id.list_view_row_radio_btn)).isChecked();
    }

    @Test
    public void picksAColourByTouch() {
        AlertDialog dialog = openColorDialog();
        // Five colours are listed, and with nothing saved the first one is checked.
        assertEquals(5, dialog.getListView().getChildCount());
        assertTrue(checked(dialog.getListView(), 0));
        // Touching row 3 saves "3" as a string, the form BoldOverlayView parses, and closes the
        // dialog.
        dialog.getListView().getChildAt(3).performClick();
        assertEquals("3", saved().getString("unitColor", null));
        assertFalse(dialog.isShowing());

        // Reopening the dialog shows that the saved value drives which radio button is checked.
        ListView rows = openColorDialog().getListView();
        assertTrue(checked(rows, 3));
        assertFalse(checked(rows, 0));
    }

    @Test
    public void picksAColourByKeys() {
        AlertDialog dialog = openColorDialog();
        // Two presses down from row 0 land on row 2.
        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        press(dialog, KeyEvent.KEYCODE_ENTER);
        assertEquals("2", saved().getString("unitColor", null));
        assertEquals("2", colorPreference().getValue());
        assertFalse(dialog.isShowing());

        // Down past the end stops at the last row
        dialog = openColorDialog();
        // Four presses reach row 4, and the remaining two have no effect.
        for (int i = 0; i < 6; i++) press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("4", saved().getString("unitColor", null));
        assertFalse(dialog.isShowing());

        // The list's own value, kept in the screen's preferences, is copied to the overlay's settings
        colorPreference().setValueIndex(1);
        assertEquals("1", saved().getString("unitColor", null));
    }

    @Test
    public void sliderSavesItsValueAndShowsIt() {
        // Row 1 is the opacity slider; its max of 100 and default of 80 come from its attributes.
        SeekBar opacity = (SeekBar) settings.getListView().getChildAt(1).findViewById(R.id.seekbar);
        assertEquals(100, opacity.getMax());
        assertEquals(80, opacity.getProgress());
        // Setting progress alone saves the value, since the listener ignores fromUser.
        opacity.setProgress(55);
        assertEquals(55, saved().getInt("unitOpacity", -1));
        // A newly bound row reads the stored 55 back.
        assertEquals(55, ((SeekBar) row(1).findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void stepsASliderByKeysWithinItsRange() {
        // Row 2 is the speed slider, starting at its default of 5. Right gives 6, then two lefts
        // give 4.
        selectRow(2);
        press(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(6, saved().getInt("unitSpeed", -1));
        press(settings, KeyEvent.KEYCODE_DPAD_LEFT);
        press(settings, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(4, saved().getInt("unitSpeed", -1));

        // The value is written straight to the file, and the next press reads it from there. Right
        // at 10 stays 10, so the speed slider's max is 10.
        saved().edit().putInt("unitSpeed", 10).commit();
        press(settings, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(10, saved().getInt("unitSpeed", -1));
        saved().edit().putInt("unitSpeed", 0).commit();
        // Left at 0 stays at 0.
        press(settings, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, saved().getInt("unitSpeed", -1));
    }

    @Test
    public void resetEmptiesTheSettingsAndCloses() {
        saved().edit().putString("unitColor", "3").putInt("unitSpeed", 9).commit();
        // Reset removes every key, including ones not written by this test.
        settings.findViewById(R.id.resetBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(saved().getAll().isEmpty());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void upInTheActionBarLeavesWithOk() {
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }
}
