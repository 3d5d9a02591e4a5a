/*
 * Builds the app's dialogs as DialogFragments. A choice dialog either hands a spot's coordinates
 * to one of three external navigation apps or starts the post flow, and a message dialog shows
 * text with one OK button. Both keep their inputs in static fields set by newInstance, so the
 * values from the latest newInstance call are the ones used. A static shown flag is raised when
 * either dialog is built and lowered by its buttons, which lets PermissionChecker avoid stacking a
 * second dialog. A navigation app that is not installed leads to a prompt that opens its store
 * listing.
 */
package app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import analytics.Analytics;
import appinfo.ParkingPrefs;
import com.landevex.android.R;
import com.landevex.android.post.PostStartActivity;
import com.landevex.android.post.PostTop;
import model.ParkingSpot;
import navi.NaviPreferences;
import settings.AppSettings;
import validation.SpotValidator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public abstract class DialogUtils {
    /**
     * アプリ内に同時にダイアログを２つ以上表示しないようにするための制御フラグ
     */
    private static boolean shown = false;

    // Setter
    public static void setShown(boolean val) {
        // The dialogs in this file and in PermissionChecker set this to true in onCreateDialog and
        // back to false in their button handlers (ChoiceDialog also when it is cancelled).
        shown = val;
    }

    // Getter
    public static boolean isShown() {
        // Only PermissionChecker reads this, skipping its rationale dialog while it is true. The
        // dialogs in this file set the flag but never check it before showing.
        return shown;
    }

    /**
     * 各種ナビアプリ、または投稿方法を選択するダイアログ
     */
    public static class ChoiceDialog extends DialogFragment {

        /**
         * These are static, so a later newInstance call overwrites the values that an already
         * created ChoiceDialog will use when it handles a tap.
         */
        private static Context context;
        private static int mode;
        private static int layoutId;
        private static ParkingSpot spot;
        private static String latitude;
        private static String longitude;
        private static String spotName;

        /**
         * newInstance
         * @param m mode
         * @param l layoutId
         */
        public static ChoiceDialog newInstance(Context c, ParkingSpot spot, int m, int l) {
            // mode picks the button set in onCreateDialog (2 shows the post-method buttons,
            // anything else the navigation buttons). In handleChoice it also picks the coordinate
            // source (1 uses the spot, anything else the stored fields, which keep the spot's place
            // and name).
            setArgs(c, m, l);
            ChoiceDialog fragment = new ChoiceDialog();
            ChoiceDialog.spot = spot;
            // The coordinates are copied as strings at this point. launchStored sends these
            // copies, while launchFromSpot reads the spot again when the user taps.
            ChoiceDialog.latitude = String.valueOf(spot.getLatitude());
            ChoiceDialog.longitude = String.valueOf(spot.getLongitude());
            ChoiceDialog.spotName = spot.getName();
            return fragment;
        }

        /**
         * モードとレイアウトIDをstaticフィールドに設定
         * @param c context
         * @param m mode
         * @param l layoutId
         */
        private static void setArgs(Context c, int m, int l) {
            ChoiceDialog.context = c;
            ChoiceDialog.mode = m;
            ChoiceDialog.layoutId = l;
        }

        /**
         * ナビゲーションアプリ起動
         * @param type 0:GoogleMaps, 1:NaviCon, 2:Yahoo!カーナビ
         * @param _lat 緯度
         * @param _lng 経度
         * @param name 設置場所の名称
         * @param intentSource 0:駐車場情報から起動, それ以外:保存情報から起動
         */
        private void launchNavi(int type, String _lat, String _lng, String name, int intentSource) {
            String param = "";
            Intent intent;

            // type selects the app, and any value other than 0, 1 or 2 launches nothing. Each case
            // builds an ACTION_VIEW URI in that app's own scheme and logs the launch only after
            // startActivity returns. An ActivityNotFoundException, meaning the app is not
            // installed, turns into the store prompt.
            switch (type) {
                // Google Maps
                case 0:
                    // Example: lat 35.0 and lng 139.5 give google.navigation:ll=35.0,139.5. The
                    // values are not URL-encoded in this case.
                    param = "ll=" + _lat + "," + _lng;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:" + param));
                    try {
                        ChoiceDialog.this.startActivity(intent);
                        this.logEvent(context.getString(R.string.FA_document_GoogleMaps), intentSource);
                    } catch (ActivityNotFoundException ex){
                        showInstallDialog("com.google.android.apps.maps", "GoogleMaps");
                    }
                    break;

                // NaviCon
                case 1:
                    try {
                        // The comma-joined pair and the name are URL-encoded, so a name such as A
                        // B is sent as A+B. The version and app-name fields go in as literal text.
                        param = "ver=1.4"
                                + "&ll=" + urlEncode(_lat + "," + _lng)
                                + "&appName=YOUR_NAVICON_APP_NAME"
                                + "&title=" + urlEncode(name);
                    } catch (UnsupportedEncodingException ex) {
                        Toast toast = Toast.makeText(context, getString(R.string.naviNgNavicon), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    String scheme = "navicon://navicon.denso.co.jp/setPOI?";
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + param));
                    try {
                        ChoiceDialog.this.startActivity(intent);
                        this.logEvent(context.getString(R.string.FA_document_NaviCon), intentSource);
                    } catch (ActivityNotFoundException ex){
                        showInstallDialog("jp.co.denso.navicon.view", "NaviCon");
                    }
                    break;

                // Yahoo Car Navi
                case 2:
                    try {
                        // Latitude and longitude go in separate fields without encoding, and only
                        // the name is encoded.
                        param = "lat=" + _lat
                                + "&lon=" + _lng
                                + "&name=" + urlEncode(name);
                    } catch (UnsupportedEncodingException ex) {
                        Toast toast = Toast.makeText(context, getString(R.string.naviNgYahooCarNavi), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://navi/select?" + param));
                    try {
                        ChoiceDialog.this.startActivity(intent);
                        this.logEvent(context.getString(R.string.FA_document_CarNavi), intentSource);
                    } catch (ActivityNotFoundException ex){
                        showInstallDialog("jp.co.yahoo.android.apps.navi", "Yahoo!カーナビ");
                    }
                    break;
            }
        }

        /**
         * Starts the store listing through the static context, which is the context passed to the
         * latest newInstance rather than this dialog's own activity.
         */
        private static void openMarket(String packageName, DialogInterface dialog, int id) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            ChoiceDialog.context.startActivity(marketIntent);
        }

        private static void dismissDialog(DialogInterface dialog, int id) {
            dialog.dismiss();
        }

        /**
         * Every tap clears the shown flag before acting and dismisses this dialog afterwards. The
         * three navigation tags map to apps 0 to 2, and the two post tags map to post methods 0
         * and 1. The static mode then decides in handleChoice whether the spot itself or the
         * stored copies supply the coordinates.
         */
        private void onOptionClick(int tag, Activity activity, View view){
            setShown(false);
            switch (tag) {
                case R.id.dialogPark:
                    handleChoice(ChoiceDialog.this.mode, 0);
                    break;
                case R.id.dialogNavicon:
                    handleChoice(ChoiceDialog.this.mode, 1);
                    break;
                case R.id.dialogYahoo:
                    handleChoice(ChoiceDialog.this.mode, 2);
                    break;
                case R.id.btnPostMethodMain:
                    startPostActivity(0, activity);
                    break;
                case R.id.btnPostMethodSub:
                    startPostActivity(1, activity);
                    break;
            }
            dismiss();
        }

        /**
         * Back or an outside tap cancels the dialog, which clears the shown flag as a choice does.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            setShown(false);
        }

        private void bindClick(Dialog dialog, int id) {
            Activity activity = getActivity();
            // The activity is captured when the listener is bound, so startPostActivity later uses
            // the activity that hosted the dialog when it was created.
            dialog.findViewById(id).setOnClickListener(v -> onOptionClick(id, activity, v));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());


            // The layout must contain the views bound below for the chosen mode. findViewById
            // returns null for an id it cannot find, and the setOnClickListener call would then
            // throw.
            dialog.setContentView(ChoiceDialog.layoutId);
            // ダイアログ表示状態をtrueに変更(アプリ内で同時に複数表示は許容しない)
            DialogUtils.setShown(true);

            // Mode 2 binds only the two post buttons. Every other mode, including 1, binds the
            // three navigation buttons.
            if (ChoiceDialog.mode != 2) {
                bindClick(dialog, R.id.dialogPark);
                bindClick(dialog, R.id.dialogNavicon);
                bindClick(dialog, R.id.dialogYahoo);
            } else {
                bindClick(dialog, R.id.btnPostMethodMain);
                bindClick(dialog, R.id.btnPostMethodSub);
            }

            try {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // 画面幅の80%に設定
                lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                dialog.getWindow().setAttributes(lp);
            } catch (NullPointerException ex) {
                Log.d("ChoiceDialog", "getAttributes => Null");
            }

            return dialog;
        }

        /**
         * 各種地図アプリ経由でのナビゲーション
         * @param mode 1:駐車場情報から起動, それ以外:保存情報から起動
         * @param navi 0:GoogleMaps, 1:NaviCon, 2:Yahoo!カーナビ
         */
        private void handleChoice(int mode, int navi) {
            // launchFromSpot passes source 0 and launchStored passes source 1. logEvent uses that
            // source to choose the item_id.
            if (mode == 1) {
                // 駐車場情報から起動
                this.launchFromSpot(navi);
            } else {
                // 保存情報から起動
                this.launchStored(navi);
            }
        }

        private void launchStored(int navi) {
            this.launchNavi(
                    navi,
                    ChoiceDialog.latitude,
                    ChoiceDialog.longitude,
                    ChoiceDialog.spotName,
                    1
            );
        }

        /**
         * 投稿画面起動処理(Activity.startActivity)
         */
        private void startPostActivity(int postMethodNumber, Activity activity) {
            // 投稿モード種別をセット
            NaviPreferences.startNewPost(1);
            AppSettings.setFinish(false);
            // 駐車場の座標を設定
            NaviPreferences.setLat(spot.getLatitude());
            NaviPreferences.setLng(spot.getLongitude());

            // 台数表記から台数を抽出
            ArrayList<String> numbers = RegexUtils.findGroups(spot.getCapacity(), "(\\d+|[０-９]+)台(以上)?");
            // The count is read from element 0 and the 以上 suffix from element 1 of the groups. The
            // count is replaced by -1 when SpotValidator reports the capacity as unknown. Digits
            // may be half-width or full-width, and parseInt accepts both. With no match, neither
            // capacity setting is written here.
            if (numbers.size() > 0) {
                // 台数不明の場合は-1を推定台数に設定
                NaviPreferences.setCapacity(SpotValidator.isCapacityUnknown(spot) ? -1 : Integer.parseInt(numbers.get(0)));
                NaviPreferences.setCapacityPlus(numbers.get(1) != null);
            }

            NaviPreferences.setPid(spot.getId());

            // 投稿用のアクティビティを表示
            Intent intent;
            // The first-post flag chooses the guide screen. FLAG_ACTIVITY_NO_HISTORY keeps that
            // guide off the back stack once the user leaves it.
            ParkingPrefs prefs = new ParkingPrefs(context, Context.MODE_PRIVATE);
            // ユーザの初回投稿情報(FirstStartPost)をチェック
            if (prefs.getFirstStartPost()) {
                // 初投稿の場合は投稿案内を表示
                intent = new Intent(context, PostStartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent = new Intent(context, PostTop.class);
            }

            // The post method is stored as AppSettings mode 1 for main or 2 for sub. Any other
            // number leaves the mode unchanged.
            switch(postMethodNumber) {
                // 通常メソッド(Main)
                case 0:
                    AppSettings.setMode(1);
                    break;
                // Takeup(Sub)
                case 1:
                    AppSettings.setMode(2);
                    break;
                default:
            }
            activity.startActivity(intent);
        }

        /**
         * アプリ未インストール時にマーケットへ誘導するダイアログを表示
         * @param packageName パッケージ名
         * @param appName アプリ名
         */
        private void showInstallDialog(String packageName, String appName) {

            // ダイアログ表示
            AlertDialog.Builder builder = new AlertDialog.Builder(ChoiceDialog.context);
            // The builder uses the static context from the latest newInstance. Yes opens the store
            // page for the package, and No only dismisses.
            builder.setTitle(R.string.dialogRecAppTitle);
            builder.setMessage("「" + appName + "」" + ChoiceDialog.context.getString(R.string.dialogInstallAppConfirm));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // Yesボタン

            builder.setPositiveButton(R.string.yes, (dialog, id) -> openMarket(packageName, dialog, id)).create();

            // Noボタン
            builder.setNegativeButton(R.string.no, (dialog, id) -> dismissDialog(dialog, id)).create();
            // 表示
            builder.show();
        }

        /**
         * FireBase Analytics ログ送信処理
         * @param contentType コンテンツタイプ
         * @param source 0の場合は駐車場情報、それ以外は保存情報をitem_idに使う
         */
        private void logEvent(String contentType, int source) {
            // Example: spot id 12 named Lot A gives item_id 12(Lot A) for source 0. Any other
            // source sends only the stored spot name.
            String itemId = (source == 0) ?
                    String.valueOf(spot.getId()).concat("(").concat(spot.getName()).concat(")")
                    : ChoiceDialog.spotName;
            Analytics analytics = Analytics.getInstance(ChoiceDialog.context);
            Bundle bundle = new Bundle();
            bundle.putString("content_type", contentType);
            bundle.putString("item_id", itemId);
            analytics.logEvent(ChoiceDialog.context.getString(R.string.FA_event_Start_App), bundle);
        }

        private void launchFromSpot(int navi) {
            this.launchNavi(
                    navi,
                    String.valueOf(ChoiceDialog.spot.getLatitude()),
                    String.valueOf(ChoiceDialog.spot.getLongitude()),
                    ChoiceDialog.spot.getName(),
                    0
            );
        }

        private String urlEncode(String s) throws UnsupportedEncodingException {
            // The Charset overload exists only from API level 33 (TIRAMISU). Older releases use
            // the name-based overload, which declares UnsupportedEncodingException even though
            // UTF-8 is always available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return URLEncoder.encode(s, StandardCharsets.UTF_8);
            } else {
                return URLEncoder.encode(s, "UTF-8");
            }
        }
    }

    /**
     * エラーや簡易なメッセージ表示に使うだけのダイアログ
     */
    public static class MessageDialog extends DialogFragment {

        /**
         * These are static like ChoiceDialog's fields, so the context and finish choice come from
         * the latest newInstance, not from the instance whose button is pressed.
         */
        private static Context context;
        private static boolean needFinish;

        public static MessageDialog newInstance(Context c, Object title, Object message, boolean finish) {
            MessageDialog.context = c;
            MessageDialog.needFinish = finish;
            MessageDialog fragment = new MessageDialog();

            // 引数
            Bundle args = new Bundle();
            // Integerの場合はResourceIDと見做してStringに変換する(暗黙的だが、違えばリソース取得時にExceptionとなる)
            args.putString("title", (title instanceof Integer) ?
                    c.getString((int) title) : String.valueOf(title));
            args.putString("message", (message instanceof Integer) ?
                    c.getString((int) message) : String.valueOf(message));
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The flag is raised on every build, including a rebuild after recreation. Because the
            // dialog cannot be cancelled, only the OK button lowers it again.
            DialogUtils.setShown(true);
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    // 本文
                    .setMessage(getArguments().getString("message"))
                    .setNeutralButton(R.string.ok, (dialog1, id) -> onNeutralClick(dialog1, id))
                    .create();
            this.setCancelable(false);
            return dialog;
        }

        private static void onNeutralClick(DialogInterface dialog, int which) {
            DialogUtils.setShown(false);
            dialog.dismiss();
            // When needFinish is true, the stored context must be an Activity, and it is finished
            // after this dialog is dismissed.
            if (MessageDialog.needFinish) {
                ((Activity) context).finish();
            }
        }
    }

}
