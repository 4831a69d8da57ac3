/*
 * A ListPreference whose dialog shows each entry as a row with an image, a label and a radio
 * button, and stores the chosen entry value as a string under "unitColor" in the
 * "boldoverlay_settings" preferences. onPrepareDialogBuilder reads the stored value as the
 * starting focus, checks the entry arrays, then installs the inner adapter and a key listener. The
 * adapter checks the row whose position equals the stored value. Tapping a row, or pressing D-pad
 * center or Enter, writes the value and closes the dialog. The key listener and getView share
 * focusedindex.
 */
package com.cysarex.boldoverlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ShapeListPreference extends ListPreference {

    private Context mContext;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private int focusedindex;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private CustomListPreferenceAdapter customListPreferenceAdapter = null;
    private LayoutInflater mInflater;
    private ArrayList<RadioButton> rButtonList;

    /**
     * One drawable per row, looked up by list position in getView, so this array must hold at
     * least as many items as entries.
     */
    private final int[] entryImgId = new int[]{R.drawable.green, R.drawable.purple, R.drawable.orange, R.drawable.teal,
            R.drawable.ivory};

    public ShapeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        rButtonList = new ArrayList<RadioButton>();
        // The dialog reads from and writes to this same file and key; the one editor made here is
        // reused for every commit.
        prefs = context.getSharedPreferences("boldoverlay_settings", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // This layout is for the preference's own row in the settings screen, not for the dialog
        // rows.
        setLayoutResource(R.layout.shape_list_preference);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // The default "0" focuses the first row when nothing is stored yet; parseInt throws
        // NumberFormatException if the stored string is not an integer.
        focusedindex = Integer.parseInt(prefs.getString("unitColor", "0"));

        entries = getEntries();
        entryValues = getEntryValues();

        // Both arrays are later indexed with the same position, so they must match in length.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        customListPreferenceAdapter = new CustomListPreferenceAdapter(mContext);

        // The listener is empty because each row sets its own click listener in getView.
        builder.setAdapter(customListPreferenceAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // D-pad navigation and selection inside the dialog
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events act; key-up and other keys fall through and return false.
                boolean isdown = (event.getAction() == KeyEvent.ACTION_DOWN);
                if (isdown) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Up and down keep focusedindex within 0 to entries.length - 1, and
                            // return false so the ListView still moves its own focus; with five
                            // entries at index 4, DOWN leaves it at 4.
                            if (focusedindex > 0)
                                focusedindex--;
                            return false;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (focusedindex < entries.length - 1 && focusedindex >= 0)
                                focusedindex++;
                            return false;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // The entry value at focusedindex is stored, so index 2 with value "2"
                            // stores "2"; the dialog closes and the key is consumed either way.
                            if (focusedindex < entries.length && focusedindex >= 0) {
                                setValueIndex(focusedindex);
                                int value = Integer.valueOf((String) entryValues[focusedindex]);
                                editor.putString("unitColor", value + "");
                                editor.commit();
                            }
                            dialog.dismiss();
                            return true;
                        default: {
                        }
                    }
                }
                return false;
            }
        });
        // Removes the OK button, so a choice is made only by a tap or a D-pad confirm.
        builder.setPositiveButton(null, null);
    }

    private class CustomListPreferenceAdapter extends BaseAdapter {

        public CustomListPreferenceAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ListView mList = (ListView) parent;
            CustomHolder holder = null;
            View row = convertView;

            // A row is inflated only when there is no recycled view; otherwise its holder comes
            // from the tag set below.
            if (row == null) {
                row = mInflater.inflate(R.layout.list_preference_row, parent, false);
                holder = new CustomHolder();

                holder.img = row.findViewById(R.id.list_view_row_img);
                holder.text = row.findViewById(R.id.list_view_row_text);
                holder.rButton = row.findViewById(R.id.list_view_row_radio_btn);
            } else {
                holder = (CustomHolder) convertView.getTag();
            }

            holder.img.setImageResource(entryImgId[position]);
            holder.text.setText(entries[position]);
            // Cleared first because a recycled row may still be checked from another position.
            holder.rButton.setChecked(false);

            // The stored value is compared with the row position, and a match also moves
            // focusedindex so D-pad movement starts from the checked row.
            int selectedPos = Integer.parseInt(prefs.getString("unitColor", "0"));
            if (position == selectedPos) {
                mList.setSelection(selectedPos);
                holder.rButton.setChecked(true);
                focusedindex = selectedPos;
            }

            row.setTag(holder);
            // The radio button is not clickable, so taps go to the row's listener.
            holder.rButton.setClickable(false);
            row.setClickable(true);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomHolder holder = (CustomHolder) v.getTag();
                    holder.rButton.setChecked(true);
                    int value = Integer.valueOf((String) entryValues[position]);
                    editor.putString("unitColor", value + "");
                    editor.commit();
                    // getDialog returns the dialog this preference is currently showing.
                    getDialog().dismiss();
                }
            });

            return row;
        }

        class CustomHolder {
            protected ImageView img = null;
            protected TextView text = null;
            protected RadioButton rButton = null;
        }
    }
}
