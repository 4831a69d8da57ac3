/*
 * Reads and writes its int directly in the shared settings file instead of through Preference's
 * own persistence, so the slider, the D-pad handler and the renderer all see one stored value. The
 * fallback comes from the defaultValue attribute via onGetDefaultValue. Each bind reloads the
 * slider from storage, and a key press saves the value and calls notifyChanged so the row is bound
 * again.
 */
package com.cysarex.boldoverlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference whose row shows its title and a slider from 0 to android:max. The value is kept as an
 * int under its key in "boldoverlay_settings".
 */
public class SeekBarPreference extends Preference {
    private SharedPreferences prefs;
    private int mMax;
    private int mDefault;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences("boldoverlay_settings", Context.MODE_PRIVATE);
        // Read straight from the XML attributes; it is 100 when android:max is absent.
        mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);

        setLayoutResource(R.layout.seekbar_preference);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Kept as getValue's fallback while nothing is saved. If no default attribute is given,
        // this is never called and the field stays 0.
        mDefault = a.getInt(index, 0);
        return mDefault;
    }

    private int getValue() {
        return prefs.getInt(getKey(), mDefault);
    }

    private void saveValue(int value) {
        prefs.edit().putInt(getKey(), value).apply();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        // The listener is removed before setProgress so that restoring the stored value does not
        // run a listener left from an earlier bind and save it again.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(mMax);
        seekBar.setProgress(getValue());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is saved, whether user or programmatic, since fromUser is not
                // checked.
                saveValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** D-pad left steps the value down, right steps it up, within 0..max; the row then shows it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int value = getValue();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The value is clamped: left at 0 stays 0, and right at max stays max, so 10 of a max
            // of 10 stays 10.
            value = Math.max(0, value - 1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            value = Math.min(mMax, value + 1);
        } else {
            // Other keys return false so they keep their usual handling.
            return false;
        }
        saveValue(value);
        notifyChanged();
        return true;
    }
}
