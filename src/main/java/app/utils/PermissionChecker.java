/*
 * Checks runtime permissions for one need chosen at construction: location for type 1, or external
 * storage read and write for types 2 and 51. For a missing permission it either asks the system
 * directly or first shows an explanatory PermissionDialog. hasAllPermissions walks the prepared
 * requests in order and stops at the first one not granted, and checkPermission starts the request
 * for that one as a side effect. Cancelling the explanation leads to a MessageDialog whose OK may
 * finish the activity. The context is cast to Activity and FragmentActivity, so it must be one.
 */
package app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.landevex.android.R;

public class PermissionChecker {


    /**
     * メインアクティビティ
     */
    private Context context;
    /**
     * 位置情報許可拒否時に画面を終了するかのフラグ(0以外で終了)
     */
    private int finishFlag;
    /**
     * 位置情報許可情報
     */
    private PermissionRequest locationRequest;
    /**
     * 書き込み許可情報
     */
    private PermissionRequest writeStorageRequest;
    /**
     * 読み込み許可情報
     */
    private PermissionRequest readStorageRequest;


    /**
     * パーミッション管理クラス
     * @param context_ コンテキスト
     * @param type チェック対象の種別(1:位置情報, 2・51:ストレージ)
     * @param finishFlag 位置情報許可拒否時に画面を終了するかのフラグ
     */
    public PermissionChecker(Context context_, int type, int finishFlag) {
        this.context = context_;
        // A non-zero value makes a refused location rationale
        // end in a MessageDialog that finishes the activity.
        this.finishFlag = finishFlag;

        // パーミッション初期設定処理
        switch (type) {
            // Types 51 and 2 both prepare the two storage requests. Type 2 also nulls location
            // explicitly, while with 51 location stays at its default of null. Any other type
            // leaves all three requests null, so hasAllPermissions returns true without checking
            // anything.
            case 51:
                this.initStorageRequests();
                break;
            case 1:
                this.initLocationRequest();
                this.readStorageRequest = null;
                this.writeStorageRequest = null;
                break;
            case 2:
                this.initStorageRequests();
                // NULL初期化(チェック時にnullチェックで判定しているため)
                this.locationRequest = null;
                break;
            default:
                this.locationRequest = null;
                this.readStorageRequest = null;
                this.writeStorageRequest = null;
        }
    }

    /**
     * The body is empty, so every log and logFromDialog call in this file produces no output.
     */
    private static void log(String msg) {
    }

    /**
     * ダイアログ用のログ
     * @param msg メッセージ
     */
    static void logFromDialog(String msg) {
        log(msg);
    }

    /**
     * 権限不足パターンに応じた処理
     * 1. shouldRequestPermission = true => ダイアログ表示(OKでパーミッション許可ダイアログを表示)
     * 2. shouldRequestPermission = false => バッググラウンドで権限を許可リクエスト
     */
    @SuppressWarnings("ALL")
    private void showRationaleOrRequest(PermissionRequest req) {
        // 「今後は表示しない」のチェック有無を参照
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                (Activity) this.context,
                req.permissionName)) {
            // The system returns true here when the user refused before without choosing not to be
            // asked again. Only then is the explanation dialog shown, and its OK button sends the
            // real request.
            log("setDialogShouldShowRequestPermission#permissionName: " + req.permissionName);
            // パーミッション許可ダイアログを必要とするパターン
            log("--> Permission#shouldShowRequestPermissionRationale -> true");

            // Permission要求ダイアログが既に表示されているか
            log("---> DialogUtils.isShowing(): " + DialogUtils.isShown());
            // Permission要求ダイアログが表示済みの場合は処理キャンセル
            if (DialogUtils.isShown()) {
                // While any dialog from DialogUtils or PermissionDialog is marked shown, the
                // explanation is dropped rather than queued. checkPermission still returns false,
                // so the caller must check again later to get the prompt.
                return;
            }
            // The error title is a resource id that newInstance turns into text. req.title is
            // passed on separately as the title of the denial dialog shown if the user cancels.
            PermissionDialog.newInstance(
                    // コンテキスト
                    this.context,
                    // タイトル
                    R.string.dialogErrorTitle,
                    // メッセージ
                    req.message,
                    // パーミッション
                    req.permissionName,
                    // リクエストコード
                    req.requestCode,
                    // 拒否時ダイアログのタイトル
                    req.title,
                    // 位置情報許可拒否時の終了フラグ
                    this.finishFlag
            ).show(((FragmentActivity) this.context).getSupportFragmentManager(), "dialog");
        } else {
            // This branch covers both a first request and a permanent refusal. In the refusal case
            // the system returns a denial to the activity's permission callback without showing
            // any prompt.
            log("--> shouldShowRequestPermissionRationale -> false");

            // パーミッション許可リクエスト
            ActivityCompat.requestPermissions(
                    (Activity) this.context,
                    new String[]{req.permissionName},
                    req.requestCode
            );
        }
    }

    private void initLocationRequest() {
        this.locationRequest = new PermissionRequest();
        // Request codes come back in the activity's onRequestPermissionsResult. Location uses 31
        // and storage uses 32.
        this.locationRequest.requestCode = 31;
        this.locationRequest.permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
        this.locationRequest.title = context.getString(R.string.dialogLocationTitle);
        this.locationRequest.message = context.getString(R.string.needParking)
                + this.context.getString(R.string.locationPermissionDesc);
    }


    /**
     * WriteExternal/ReadExternalStorageのPermissionオブジェクトを初期化
     */
    private void initStorageRequests() {
        this.writeStorageRequest = new PermissionRequest();
        this.writeStorageRequest.requestCode = 32;
        this.writeStorageRequest.permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        this.writeStorageRequest.title = this.context.getString(R.string.dialogStorageTitle);
        this.writeStorageRequest.message = this.context.getString(R.string.needParking) + this.context.getString(R.string.storagePermissionDesc);

        // READ
        this.readStorageRequest = new PermissionRequest();
        // Read and write share code 32, so a result carrying 32 does not by itself say which of
        // the two it answers.
        this.readStorageRequest.requestCode = 32;
        this.readStorageRequest.permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
        this.readStorageRequest.title = this.context.getString(R.string.dialogStorageTitle);
        this.readStorageRequest.message = this.context.getString(R.string.needParking)
                + this.context.getString(R.string.storagePermissionDesc);
    }

    /**
     * パーミッションチェック
     * @return Boolean 許可済みならTrue, 未許可ならFalse
     */
    public boolean hasAllPermissions() {
        // READ/WRITEはセットで
        if (this.readStorageRequest != null) {
            // Read is checked before write, and write before location. Because a failed
            // checkPermission already starts a request, one call here starts at most one request
            // or explanation, for the first permission that is missing.
            if (!this.checkPermission(this.readStorageRequest)) {
                return false;
            }
        }
        if (this.writeStorageRequest != null) {
            if (!this.checkPermission(this.writeStorageRequest)) {
                return false;
            }
        }
        if (this.locationRequest != null) {
            if (!this.checkPermission(this.locationRequest)) {
                return false;
            }
        }
        return true;
    }

    /**
     * パーミッションリクエストに対する権限チェック用クライアントメソッド
     * 未許可の場合はshowRationaleOrRequestを経由する(権限許可リクエストのため)
     * @param req PermissionRequest型
     * @return Boolean True:権限が許可済み, False:権限が未許可
     */
    public boolean checkPermission(PermissionRequest req) {
        log("--> Permission.checkPermission#permissionName: " + req.permissionName);
        // The check uses the application context, so the result does not depend on which activity
        // asks.
        int permission = ContextCompat.checkSelfPermission(
                this.context.getApplicationContext(),
                req.permissionName
        );

        // A denied result returns false at once, while the request or dialog carries on
        // asynchronously. Any grant arrives later through the activity's callback, not through
        // this return value.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // false ⇛ ダイアログで問い合わせが必要な場合あり
            log("--> checkPermission#PERMISSION_GRANTED -> false");
            this.showRationaleOrRequest(req);
            return false;
        } else {
            // true ⇛ 許可済み
            log("--> checkPermission#PERMISSION_GRANTED -> true");
            return true;
        }
    }

    /**
     * Holds the four values one permission needs. The strings are read from resources in the
     * constructor, so they follow the locale in effect at that moment.
     */
    private static class PermissionRequest {
        String message;
        int requestCode;
        String permissionName;
        String title;

    }

    /**
     * Permission要求を行う前に、当該ダイアログを表示
     */
    public static class PermissionDialog extends DialogFragment {

        /**
         * メインアクティビティ
         */
        private static Context context;
        /**
         * 許可を要求するパーミッション名
         */
        private static String permissionName;
        /**
         * リクエストコード
         */
        private static int requestCode;
        /**
         * 拒否時ダイアログのタイトル
         */
        private static String titleForNg;
        /**
         * Location許可拒否時の動作制御用フラグ
         */
        private static int finishFlag;

        /**
         * State goes into static fields, so the latest call decides what every PermissionDialog
         * requests. titleForNg becomes the title of the
         * denial MessageDialog. The arguments keep the same values, so that a dialog recreated
         * with its activity asks for that activity.
         */
        public static PermissionDialog newInstance(Context c, Object title, Object message,
                                                   String permissionName, int requestCode, String titleForNg, int finishFlag) {
            PermissionChecker.logFromDialog("== newInstance ==");

            PermissionDialog.context = c;
            // パーミッション名
            PermissionDialog.permissionName = permissionName;
            // リクエストコード
            PermissionDialog.requestCode = requestCode;
            // 拒否時ダイアログのタイトル
            PermissionDialog.titleForNg = titleForNg;
            // Location許可拒否時の動作フラグ
            PermissionDialog.finishFlag = finishFlag;

            PermissionDialog fragment = new PermissionDialog();

            // 引数
            Bundle args = new Bundle();
            // Integerの場合はResourceIDと見做してStringに変換する(暗黙的だが、違えばリソース取得時にExceptionとなる)
            args.putString("title", (title instanceof Integer) ? c.getString((int) title) : String.valueOf(title));
            args.putString("message", (message instanceof Integer) ? c.getString((int) message) : String.valueOf(message));
            args.putString("permissionName", permissionName);
            args.putInt("requestCode", requestCode);
            args.putString("titleForNg", titleForNg);
            // The finish flag is stored under the key isCameraMode, and onCreateDialog reads the
            // same key back, so both places must change together.
            args.putInt("isCameraMode", finishFlag);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reloading every static field from this fragment's arguments makes its buttons act
            // for this dialog even if another newInstance ran after it. It also picks up the new
            // activity after recreation.
            DialogUtils.setShown(true);
            PermissionChecker.logFromDialog("ErrorDialog#onCreateDialog");
            PermissionDialog.context = getActivity();
            PermissionDialog.permissionName = getArguments().getString("permissionName");
            PermissionDialog.requestCode = getArguments().getInt("requestCode");
            PermissionDialog.titleForNg = getArguments().getString("titleForNg");
            PermissionDialog.finishFlag = getArguments().getInt("isCameraMode");
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message"))
                    // ダイアログ「OK」で要求行動
                    .setPositiveButton(R.string.isAllow, (dialog1, id) -> onPositiveClick(dialog1, id))
                    // ダイアログ「Cancel」でMessageダイアログ
                    .setNegativeButton(android.R.string.cancel, (dialog1, id) -> onNegativeClick(dialog1, id))
                    .create();
            // The dialog is not cancellable, so the shown flag is cleared only through one of its
            // two buttons.
            this.setCancelable(false);
            return dialog;
        }

        /**
         * The activity is let go with the dialog; a dialog recreated with its activity takes the
         * new one in onCreateDialog.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            PermissionDialog.context = null;
        }

        /**
         * Dismisses the dialog and lowers the shown flag, then sends the system request with the
         * stored permission name and request code. The static context must still hold the live
         * activity at this point.
         */
        private static void onPositiveClick(DialogInterface dialog, int id) {
            // ダイアログを閉じる
            dialog.dismiss();
            DialogUtils.setShown(false);
            // 指定したパーミッションをリクエスト
            PermissionChecker.logFromDialog("--> shouldShowRequestPermissionRationale#AlertDialog need Permission");
            ActivityCompat.requestPermissions(
                    (Activity) PermissionDialog.context,
                    new String[]{PermissionDialog.permissionName},
                    PermissionDialog.requestCode
            );
        }

        /**
         * Each handled permission shows a MessageDialog titled with titleForNg. A permission name
         * not listed in the switch falls through and shows nothing.
         */
        private static void onNegativeClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            DialogUtils.setShown(false);
            PermissionChecker.logFromDialog("--> shouldShowRequestPermissionRationale#AlertDialog Error Permission");
            switch (PermissionDialog.permissionName) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    // A location denial finishes the activity only when the checker's flag was
                    // non-zero. Camera and storage denials always finish it.
                    DialogUtils.MessageDialog.newInstance(
                            PermissionDialog.context,
                            PermissionDialog.titleForNg,
                            R.string.locationNgBody,
                            (PermissionDialog.finishFlag != 0)
                    ).show(((FragmentActivity) PermissionDialog.context).getSupportFragmentManager(),
                            "dialog"
                    );
                    break;

                // PermissionChecker itself never builds a camera request, so this case serves
                // dialogs created directly through newInstance.
                case Manifest.permission.CAMERA:
                    DialogUtils.MessageDialog.newInstance(
                            PermissionDialog.context,
                            PermissionDialog.titleForNg,
                            R.string.postNgNotAllowedCameraPermission,
                            true
                    ).show(
                            ((FragmentActivity) PermissionDialog.context).getSupportFragmentManager(),
                            "dialog"
                    );
                    break;

                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Read and write denials share one message, and the dialog finishes the activity
                // on OK.
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    DialogUtils.MessageDialog.newInstance(
                            PermissionDialog.context,
                            PermissionDialog.titleForNg,
                            R.string.storageNgBody,
                            true
                    ).show(
                            ((FragmentActivity) PermissionDialog.context).getSupportFragmentManager(),
                            "dialog"
                    );
                    break;
            }
        }
    }
}
