package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.landevex.android.R;

/**
 * Explains the top screen: how to search and what the markers mean.
 */
public class InfoDialog {
    public InfoDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.info_dialog_title)
                .setMessage(R.string.info_dialog_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
