/*
 * Owns at most one ProgressDialog. showProgress builds it, notifyEvent copies count, position and
 * name from each operation event, and dismiss removes it. The cancel button stops the operation
 * the application keeps, falling back to the one given here.
 */
package app.operation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.simple.filemanager.FileManagerApplication;
import com.simple.filemanager.ui.activity.BaseActivity;

import app.media.FileOperation;

/**
 * The progress dialog of a copy, move or delete: the entry in hand and how many are done, with a
 * button that stops the operation.
 */
public class OperationNotifier {

    private final Context context;
    private final FileOperation operation;
    private ProgressDialog dialog;

    public OperationNotifier(Context context, FileOperation operation) {
        this.context = context;
        this.operation = operation;
    }

    public void showProgress(int count, String name, String title) {
        // Any previous dialog is closed first, so repeated calls never stack dialogs.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(name);
        dialog.setMax(count);
        // Back presses and outside taps do not close it; only the cancel button ends the
        // operation.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A recreated screen shows here the operation the application keeps.
                        FileOperation saved = FileManagerApplication.from(context).getFileOperation();
                        (saved != null ? saved : operation).cancel();
                    }
                });
        dialog.show();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).registerDialog(dialog);
        }
    }

    public void notifyEvent(FileOperation.OperationEvent event) {
        if (dialog != null) {
            // Max is reset on every event, so a count that changes mid-run is followed; index 3 of
            // count 10 shows 3 of 10.
            dialog.setMax(event.count);
            dialog.setProgress(event.index);
            dialog.setMessage(event.name);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // A dismiss failure is only printed, and the field is cleared either way so the
                // next showProgress starts fresh.
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
