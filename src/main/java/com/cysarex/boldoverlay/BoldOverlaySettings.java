/*
 * Shows a preference screen for the overlay's color, opacity and speed, with a reset button. Each
 * change to those keys in the screen's own preference store is copied under the same key into the
 * private file boldoverlay_settings. Reset clears only that file and closes the screen. The change
 * listener is attached in onResume and detached in onDestroy.
 */
package com.cysarex.boldoverlay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class BoldOverlaySettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences mPref;
    private Button mResetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences); 
        setContentView(R.layout.main);

        // Reset clears the copied values and finishes, leaving the preference screen's own store
        // unchanged.
        mResetBtn = findViewById(R.id.resetBtn);
        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSettings();
                finish();
            }
        });

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
        // This private file is the target that onSharedPreferenceChanged copies into.
        mPref = getSharedPreferences("boldoverlay_settings", Context.MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is ignored, and any other unlisted key reaches apply with an editor that
        // holds no changes.
        if (key == null) return;
        SharedPreferences.Editor prefEditor = mPref.edit();
        if(key.equals("unitOpacity")) {
                prefEditor.putInt("unitOpacity", sharedPreferences.getInt(key,0));
        } else  if(key.equals("unitColor")) {
            // Color is stored as a string with default "0", while opacity and speed are stored as
            // ints with default 0.
            prefEditor.putString("unitColor", sharedPreferences.getString(key,"0"));
        } else  if(key.equals("unitSpeed")) {
                prefEditor.putInt("unitSpeed", sharedPreferences.getInt(key,0));
        }
        prefEditor.apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pressing Home returns RESULT_OK with an empty intent and closes the screen.
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad left and right are forwarded only to a selected SeekBarPreference, and super still
        // receives the same event afterwards.
        int i = getSelectedItemPosition();
        int totalPreference = getPreferenceScreen().getPreferenceCount();
        if (i >= 0 && i < totalPreference) {
            Preference pf = getPreferenceScreen().getPreference(i);
            if (!(pf instanceof SeekBarPreference)) {
                return super.onKeyDown(keyCode, event);
            }
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ((SeekBarPreference)pf).onKeyDown(keyCode, event);
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void resetSettings() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.clear();
        editor.apply();
    }
}
