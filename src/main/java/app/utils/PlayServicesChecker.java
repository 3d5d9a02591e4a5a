/*
 * Checks whether Google Play services can be used on this device and returns the library's result
 * code. An invalid service, or any error the user cannot resolve, shows a MessageDialog that
 * finishes the activity on OK. A user-resolvable error shows the library's own resolution dialog
 * unless the caller suppresses it. Cancelling that dialog leads to the same finishing message.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.landevex.android.R;

public class PlayServicesChecker {

    /**
     * メインアクティビティ
     */
    private Context context;

    /**
     * コンストラクタ
     * @param c_ コンテキスト
     */
    public PlayServicesChecker(Context c_) {
        this.context = c_;
    }

    /**
     * This runs as the cancel listener of the resolution dialog, so backing out of a fix ends in
     * the unavailable message, which finishes the activity on OK.
     */
    private void showServiceDialog(DialogInterface dialog) {
        dialog.dismiss();
        DialogUtils.MessageDialog.newInstance(
                context,
                R.string.dialogPlayServiceTitle,
                R.string.isNotAvailablePlayService,
                true
        ).show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
    }

    /**
     * Google Play Services の利用可否をチェック
     * @param noResolutionDialog trueの場合は解決用のエラーダイアログを表示しない
     * @return 利用可否の結果コード(0:利用可能)
     */
    public int checkAvailability(boolean noResolutionDialog) {
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);

        if (resultCode == ConnectionResult.SUCCESS) {
            return ConnectionResult.SUCCESS;
        } else if (resultCode == ConnectionResult.SERVICE_INVALID) {
            DialogUtils.MessageDialog.newInstance(
                    context,
                    R.string.dialogPlayServiceTitle,
                    R.string.isInvalidPlayService,
                    true
            ).show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
        } else if (GoogleApiAvailability.getInstance()
                .isUserResolvableError(resultCode)) {

            // With the flag true, a user-resolvable error shows nothing; the caller only sees
            // the non-zero code.
            if (!noResolutionDialog) {
                // The third argument, 1, is the request code the activity receives if the
                // resolution launches another activity for a result.
                GoogleApiAvailability.getInstance()
                        .getErrorDialog(
                                (Activity) PlayServicesChecker.this.context,
                                resultCode,
                                1,
                                dialog -> PlayServicesChecker.this.showServiceDialog(dialog)
                        ).show();
            }

        }
        else {
            DialogUtils.MessageDialog.newInstance(
                    context,
                    R.string.dialogPlayServiceTitle,
                    R.string.isUnsupportedPlayService,
                    true
            ).show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
        }
        // Every failure path falls through to here and returns the library's code unchanged. A
        // caller can therefore tell the cause apart even when no dialog was shown.
        return resultCode;
    }

}
