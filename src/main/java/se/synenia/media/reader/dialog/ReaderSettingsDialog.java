/*
 * Shows the reader's text settings in an AlertDialog and keeps them in a private preferences file.
 * getValues reads the stored display mode, text size and read-aloud flag, falling back to
 * defaults, and adds a fixed line width and the LATO font's regular typeface. Each control in
 * onCreateDialog writes one key through store. store applies the edit and then posts the freshly
 * read values on the EventBus.
 */
package se.synenia.media.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import se.synenia.media.reader.FlavorConfigHolder;
import se.synenia.media.reader.R;
import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;
import se.synenia.media.reader.event.ReaderTextSettingsChangedEvent;
import se.synenia.media.reader.model.DisplayMode;
import se.synenia.media.reader.model.ReaderSettingsValues;
import se.synenia.media.reader.thread.EventBus;

/**
 * The reader's text settings: display mode, text size and reading aloud. Each change is stored
 * and posted as a ReaderTextSettingsChangedEvent.
 */
public class ReaderSettingsDialog extends DialogFragment {
    public static final String TAG = "ReaderSettingsDialog";

    private static final String PREFERENCES = "reader_settings";
    private static final String KEY_DISPLAY_MODE = "display_mode";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_TTS = "tts_enabled";
    private static final float DEFAULT_TEXT_SIZE = 18f;
    private static final float MIN_TEXT_SIZE = 12f;
    private static final float MAX_TEXT_SIZE = 32f;
    /**
     * The line width is not stored, so every ReaderSettingsValues built here carries 0.9.
     */
    private static final float LINE_WIDTH = 0.9f;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ReaderSettingsValues getValues(Context context) {
        SharedPreferences preferences = preferences(context);
        // valueOf throws IllegalArgumentException if the stored text is not the name of a
        // DisplayMode constant; an absent key gives NORMAL.
        DisplayMode mode = DisplayMode.valueOf(preferences.getString(KEY_DISPLAY_MODE, DisplayMode.NORMAL.name()));
        return new ReaderSettingsValues(mode,
                preferences.getFloat(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE),
                preferences.getBoolean(KEY_TTS, FlavorConfigHolder.INSTANCE.getFlavorConfig().isTtsEnabledByDefault()),
                LINE_WIDTH,
                Font.LATO.getTypeface(context, FontWeight.REGULAR));
    }

    private void store(SharedPreferences.Editor change) {
        // apply updates the in-memory preferences at once and writes to disk later, so getValues
        // on the next line already sees the change.
        change.apply();
        EventBus.getDefault().post(new ReaderTextSettingsChangedEvent(getValues(requireContext())));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        SharedPreferences preferences = preferences(context);
        ReaderSettingsValues values = getValues(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_reader_settings, null);

        RadioGroup modes = view.findViewById(R.id.display_mode_group);
        // The initial check here and setChecked below run before their listeners are set, so
        // opening the dialog stores nothing and posts no event.
        modes.check(values.getDisplayMode() == DisplayMode.INVERTED ? R.id.display_mode_inverted
                : values.getDisplayMode() == DisplayMode.SEPIA ? R.id.display_mode_sepia : R.id.display_mode_normal);
        modes.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than the inverted or sepia buttons, including -1 when the group is
            // cleared, maps to NORMAL.
            DisplayMode mode = checkedId == R.id.display_mode_inverted ? DisplayMode.INVERTED
                    : checkedId == R.id.display_mode_sepia ? DisplayMode.SEPIA : DisplayMode.NORMAL;
            store(preferences.edit().putString(KEY_DISPLAY_MODE, mode.name()));
        });

        view.findViewById(R.id.text_size_decrease).setOnClickListener(v -> changeTextSize(preferences, -2f));
        view.findViewById(R.id.text_size_increase).setOnClickListener(v -> changeTextSize(preferences, 2f));

        SwitchCompat tts = view.findViewById(R.id.tts_switch);
        tts.setChecked(values.isTtsEnabled());
        tts.setOnCheckedChangeListener((button, checked) -> store(preferences.edit().putBoolean(KEY_TTS, checked)));

        return new AlertDialog.Builder(context).setView(view).create();
    }

    private void changeTextSize(SharedPreferences preferences, float step) {
        // The size is read back from preferences each time, stepped and clamped to 12..32. From
        // 30, two increases give 32 and then 32 again, and the second still stores and posts an
        // event.
        float size = getValues(requireContext()).getTextSize() + step;
        store(preferences.edit().putFloat(KEY_TEXT_SIZE, Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, size))));
    }
}
