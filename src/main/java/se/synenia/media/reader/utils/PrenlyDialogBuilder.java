/*
 * Builds and shows an AlertDialog with a title, a message and OK and Cancel buttons, then replaces
 * each button's click handling with the caller's DialogAction. Because the listeners are set after
 * show, the default dismiss-on-click is bypassed, and the dialog stays open until an action
 * dismisses it.
 */
package se.synenia.media.reader.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirm dialog with OK and Cancel. Each button hands the dialog to its action, which dismisses
 * it when done.
 */
public class PrenlyDialogBuilder {

    public interface DialogAction {
        void run(Dialog dialog);
    }

    private final Context context;
    private final String title;
    private final String message;
    private final DialogAction okAction;
    private final DialogAction cancelAction;
    private String okButtonContentDescription;

    public PrenlyDialogBuilder(Context context, String title, String message,
                               DialogAction okAction, DialogAction cancelAction) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.okAction = okAction;
        this.cancelAction = cancelAction;
    }

    public PrenlyDialogBuilder setOkButtonContentDescription(String description) {
        okButtonContentDescription = description;
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // getButton returns the buttons only once the dialog is shown, which is why the listeners
        // are attached after show.
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A null description is allowed and leaves the button without one.
        ok.setContentDescription(okButtonContentDescription);
        ok.setOnClickListener(v -> okAction.run(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> cancelAction.run(dialog));
    }
}
