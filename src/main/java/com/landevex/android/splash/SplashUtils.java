/*
 * Holds the static state and steps that move the splash screen on to TopActivity.
 * BaseSplashActivity stores the activity and launch type here in onCreate, and
 * SplashActivity_Shared adds its text. onResume calls startDelayedLaunch, which posts
 * launchRunnable for 500 ms, and onStop removes it. The runnable switches on the type: 1 starts
 * TopActivity; 2 pulls a URL from the shared text, saves coordinates found in it or in the fetched
 * page to LocationStore and calls logAnalyticsEvent; 3 reloads schedule settings and sends an
 * event. These paths end in launchNextActivity, which starts the held Intent and finishes the
 * splash.
 */
package com.landevex.android.splash;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.landevex.android.R;
import com.landevex.android.top.TopActivity;

import api.ApiRequests;
import app.utils.DialogHelper;
import app.utils.RegexUtils;
import appinfo.ParkingPrefs;
import location.LocationStore;
import schedule.ScheduleUtils;
import settings.SettingsStore;

import java.io.IOException;
import java.util.ArrayList;

/** Splash 画面が使用するユーティリティロジックをまとめる。 */
public abstract class SplashUtils {

    /**
     * Set by initSplashState and again by startDelayedLaunch; it must be the splash Activity,
     * since launchNextActivity and processUrlScheme cast it to Activity.
     */
    private static Context context;
    /**
     * Holds 1, 2 or 3 from getActivityType; launchRunnable has no case for other values, which
     * then launch nothing.
     */
    private static int activityType;
    /**
     * Set only by SplashActivity_Shared; processSharedText calls equals on it, so type 2 depends
     * on onSplashReady having run before the runnable fires.
     */
    private static String sharedText;
    /**
     * TopActivity Intent rebuilt by each startDelayedLaunch; the type 2 and 3 paths put their
     * extras on this same object before it is started.
     */
    private static Intent intent;
    private static Handler handler;

    /** 日本の経緯度範囲を表す矩形。 */
    private static final LatLngBounds japanBounds = new LatLngBounds(
            new LatLng(20.4252778, 122.9336111),
            new LatLng(45.5572222, 153.9863889)
    );

    /** 画面表示を崩さないよう短時間だけ待ってから次画面へ遷移する。
     * 処理内容:
     * - 遅延終了後に遷移先 Intent を確定する
     * - Shared/URL Scheme の補助処理を必要時だけ実行する
     * - 最終的に TopActivity の起動と現在画面の終了を行う */
    private static Runnable launchRunnable = new Runnable() {

        @Override
        public void run() {

            // 遅延完了時点の実際の起動種別に応じて次画面へ遷移する。
            if (getIntent() == null) {
                // Falls back to a fresh TopActivity Intent when none is held, so the extras below
                // are never put on null.
                setIntent(buildLaunchIntent(getContext()));
            }

            switch (getActivityType()) {

                case 1:
                    launchTopActivity();
                    break;

                case 2:
                    // The extra goes on first because handleSharedText may start the Intent at
                    // once, or later from the network callback.
                    getIntent().putExtra("key_intent_from_activated", true);
                    handleSharedText();
                    break;

                case 3:
                    // processUrlScheme only sends an event and never launches, so
                    // launchTopActivity has to follow it here.
                    getIntent().putExtra("key_intent_from_url_scheme", true);
                    handleUrlSchemeLaunch();
                    launchTopActivity();
                    break;
            }
        }

    };

    // =========================================================================

    public static void setContext(Context context) {
        SplashUtils.context = context;
    }

    static void setActivityType(int activityType) {
        SplashUtils.activityType = activityType;
    }

    static void setSharedText(String sharedText) {
        SplashUtils.sharedText = sharedText;
    }

    /** スケジュール関連の初期値を設定値から再同期する。
     * 処理内容:
     * - 保存済み設定を読み込む
     * - 開始時刻・時間帯・駐車時間を再構築する */
    private static void reloadScheduleSettings() {
        // 設定値からスケジュール関連の初期値を読み込む。
        SettingsStore.load(context);
        ScheduleUtils.setStartTime(ScheduleUtils.parseTime(SettingsStore.getValues()[0], SettingsStore.getValues()[1]));
        // An empty entry defaults to 30; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        int intervalMinutes = SettingsStore.getValues()[2].equals("") ? 30 : Integer.parseInt(SettingsStore.getValues()[2]);
        intervalMinutes = ScheduleUtils.roundUpSlot(intervalMinutes, 1);
        // The rounded value becomes both the interval and the end time offset and is saved as the
        // parking time, so all three match.
        ScheduleUtils.setIntervalMinutes(intervalMinutes);
        ScheduleUtils.setEndTimeOffset(intervalMinutes);

        // 駐車時間を保存する。
        ParkingPrefs prefs = new ParkingPrefs(context, Context.MODE_PRIVATE);
        prefs.setParkingTime(intervalMinutes);
    }

    // =========================================================================

    /** 遅延開始時に保存した Intent で次画面を起動する。
     * 処理内容:
     * - 直前に構築した遷移先 Intent を利用する
     * - 現在の Activity を終了する */
    private static void launchNextActivity() {
        if (context == null) {
            DialogHelper.reportError("SplashUtils",
                    "startActivity()", "",
                    "runContext == null", "");
        }
        if (intent == null) {
            intent = createTopIntent(context);
        }
        // Finishing right after the start takes the splash off the back stack, so back from
        // TopActivity does not return here.
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    // =========================================================================

    /** 短い遅延後に次画面へ遷移する。
     * 処理内容:
     * - 遷移先 Intent を生成して保持する
     * - 内部 Handler で短時間待機して launchRunnable を実行する */
    public static void startDelayedLaunch(Context context) {
        SplashUtils.context = context;
        SplashUtils.intent = createTopIntent(context);

        // 遷移処理を 500ms 遅延する。
        handler = new Handler();
        // The no-argument Handler uses the calling thread's Looper; from onResume that is the main
        // thread, so launchRunnable runs there.
        handler.postDelayed(launchRunnable, 500L);
    }

    /** 遅延遷移をキャンセルする。 */
    static void cancelDelayedLaunch() {
        // handler stays null when startup was blocked, because onResume then never calls
        // startDelayedLaunch; removal matches the single static launchRunnable object.
        if (handler != null && launchRunnable != null) {
            handler.removeCallbacks(launchRunnable);
        }
    }

    // =========================================================================

    /** 共有 URL の内容を取得し、座標を解析してから次画面へ遷移する。 */
    private static void fetchAndHandleUrl(
            String url, String sharedText) {

        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the request on OkHttp's background threads, so both callbacks post their
        // toasts to the main Looper.
        ApiRequests.createDefaultClient().newCall(request)
            .enqueue(new Callback() {

            // エラートーストを表示する。
            private static void notifyFailure() {
				SplashUtils.showFailureToast(false);
			}

            // 解析結果に応じてエラートーストを表示する。
            private static void notifyResult(boolean parsed) {
				SplashUtils.showFailureToast(parsed);
			}

            @Override
            public void onFailure(Call call, IOException e) {
                // 取得に失敗した場合もログとトースト表示だけ行い、起動は継続する。
                logEvent(0, getContext().getString(R.string.blank), getContext().getString(R.string.host_other));
                new Handler(Looper.getMainLooper())
                        .post(() -> notifyFailure());
                launchTopActivity();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 取得した内容から Google マップ座標または類似サービスを判定する。
                String responseBody = response.body().string();

        		// The center= link is tried only when no Google Maps coordinates were found.
        		String gmaSource = handleGoogleMapsLink(SplashUtils.getContext(), responseBody);
        		if (gmaSource.equals(SplashUtils.getContext().getString(R.string.other))) {
        			// Example: a tabelog.com URL whose page holds center=35.6581,139.7017 saves
        			// that pair and yields tabelog; no pair yields the blank string resource.
        			gmaSource = openCenterLink(SplashUtils.getContext(), responseBody, url);
        		}
        		logEvent(0, gmaSource, escapeText(sharedText));

                // Only a blank result, no coordinates found, counts as failure and shows the error
                // toast.
                boolean parsed =
                        !gmaSource.equals(SplashUtils.getContext().getString(R.string.blank));
                // トースト表示はメインスレッドで行う。
                new Handler(Looper.getMainLooper())
                        .post(() -> notifyResult(parsed));
				launchTopActivity();
            } });
    }

    // =========================================================================
    // Package-visible accessors
    // =========================================================================

    static Intent getIntent() {
        return intent;
    }

    static Context getContext() {
        return context;
    }

    static int getActivityType() {
        return activityType;
    }

    static void setIntent(Intent intent) {
        SplashUtils.intent = intent;
    }

    static void handleSharedText() {
        processSharedText();
    }

    static void handleUrlSchemeLaunch() {
        processUrlScheme();
    }

    /**
     * hostType 0 picks the gma_event_name event; any other value picks gma_event_intent.
     */
    static void logEvent(int hostType, String gmaSource, String sharedText) {
        logAnalyticsEvent(hostType, gmaSource, sharedText);
    }

    static String openCenterLink(Context ctx, String input, String url) {
        return parseCenterLink(ctx, input, url);
    }

    static String handleGoogleMapsLink(Context ctx, String input) {
        return parseGoogleMapsLink(ctx, input);
    }

    static void showFailureToast(boolean parsed) {
        showErrorToast(parsed);
    }

    static String escapeText(String sharedText) {
        return escapeNewlines(sharedText);
    }

    static Intent buildLaunchIntent(Context currentContext) {
        return createTopIntent(currentContext);
    }

    static void launchTopActivity() {
        launchNextActivity();
    }

    // =========================================================================
    // Map / coordinate utilities
    // =========================================================================

    /** 文字列配列から緯度・経度を読み取る。
     * 処理内容:
     * - 空文字は 0 として扱う
     * - 日本の範囲内なら new double[]{lat, lng}、範囲外なら {0, 0} を返す */
    public static double[] parseLatLng(String[] coords) {
        double lat = 0;
        double lng = 0;
        try {
            // An empty string counts as 0; a null entry throws NullPointerException, which the
            // catch below absorbs.
            double parsedLat = coords[0].equals("") ?
                    0 :
                    Double.parseDouble(coords[0]);
            double parsedLng = coords[1].equals("") ? 0 : Double.parseDouble(coords[1]);
            // Assigned only after both strings parse, so one bad value leaves lat and lng both at
            // 0.
            lat = parsedLat;
            lng = parsedLng;
        } catch (NullPointerException
                | NumberFormatException e) {
            // 解析できない場合は両方とも 0 のままにする。
        }

        // Bounds span latitude 20.4253 to 45.5572 and longitude 122.9336 to 153.9864: {"35.68",
        // "139.76"} comes back as parsed, while {"35.68", "100.0"} gives {0, 0}.
        if (japanBounds.contains(new LatLng(lat, lng))) {
            return new double[]{lat, lng};

        } else {
            return new double[]{0, 0};
        }
    }

    /**
     * Matches an http, https or ftp URL made only of the listed ASCII characters, so a space or
     * non-ASCII character ends it.
     */
    private static String extractUrl(String sharedText) {
        return RegexUtils.extractMatch(sharedText,
                "((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))",
                true);
    }

    /** 共有テキストを解析して処理を振り分ける。
     * 処理内容:
     * - 共有テキストから URL を取り出す
     * - URL に座標があれば直接保存し、なければ URL の内容を取得して解析する */
    private static void processSharedText() {
        // Empty text, left when the intent had no EXTRA_TEXT, sends a blank/host_other event and
        // launches at once.
        if (sharedText.equals("")) {
            logAnalyticsEvent(0,
                    context.getString(R.string.blank),
                    context.getString(R.string.host_other));
            launchNextActivity();
        } else {
            String url = extractUrl(sharedText);
            // Text with no URL launches without sending any event.
            if (url.equals("")) {
                launchNextActivity();
                return;
            }

            // Needs two digits before the latitude point and three before the longitude point:
            // 35.6812,139.7671 skips the fetch, while 8.5,139.7 does not match.
            String latLng = RegexUtils.extractMatch(url, "(\\d{2}\\.\\d+\\,\\d{3}\\.\\d+)", false);

            if (latLng.equals("")) {
                fetchAndHandleUrl(url, sharedText);
            } else {
                openMapsLocation(url, sharedText);
            }
        }
    }

    /** URL スキーム起動時の解析イベントを送信する。
     * 処理内容:
     * - 設定値を再読み込みする
     * - 呼び出し元パッケージ名と URL のクエリを取り出す
     * - 解析イベントとして送信する */
    private static void processUrlScheme() {
        reloadScheduleSettings();

        String gmaSource = context.getString(R.string.blank);
        // getCallingActivity is null unless the splash was started for a result; the
        // NullPointerException then leaves the source as the blank string.
        try {
            gmaSource = ((Activity) context)
                    .getCallingActivity()
                    .getPackageName();
        } catch (NullPointerException e) {
            e.getMessage();
        }

        String sharedText = context.getString(R.string.host_other);
        // Reads the query of the splash activity's own launch Intent, not of the held TopActivity
        // Intent; an absent or empty query keeps host_other as the text.
        boolean hasQuery = (
                ((Activity) context).getIntent().getData().getQuery() != null &&
                        !((Activity) context).getIntent().getData().getQuery().equals(""));
        if (hasQuery) {
            sharedText = ((Activity) context).getIntent().getData().getQuery();
        }

        logAnalyticsEvent(1, gmaSource, sharedText);
    }

    // =========================================================================
    // Analytics
    // =========================================================================

    /** 解析イベントを送信する。 */
    private static void logAnalyticsEvent(
            int intentType, String gmaSource, String sharedText) {

        Bundle bundle = new Bundle();
        bundle.putString("item_name", gmaSource);
        // item_name carries the source tag and the gma_text key carries the text; the bundle and
        // event name are then handed to d4.a_2.b(context).c.
        bundle.putString(context.getString(R.string.gma_text), sharedText);
        d4.a_2.b(context).c(
                        intentType == 0 ?
                                context.getString(R.string.gma_event_name) :
                                context.getString(R.string.gma_event_intent)
                        , bundle);
    }

    // =========================================================================
    // HTML parsing helpers
    // =========================================================================

    /** 取得した内容から center= 座標を抽出して保存する。
     * 処理内容:
     * - center= パラメータから緯度・経度を解析する
     * - 見つかれば座標を保存し、URL を tabelog / other に分類して返す
     * - 見つからない場合は blank の文字列を返す */
    private static String parseCenterLink(
            Context ctx, String content, String url) {

        // Captures latitude then longitude and allows ASCII whitespace or ideographic spaces after
        // the comma, e.g. center=35.6581, 139.7017; the first two groups found are saved.
        ArrayList<String> links = RegexUtils.findGroups(content, "center=(\\d{2}\\.\\d+)\\,(?:\\s+|\u3000+)*(\\d{3}\\.\\d+)");

        boolean hasCoords = links.size() > 0;
        if (hasCoords) {
            LocationStore.save(ctx,
                    new String[]{
                            links.get(0),
                            links.get(1)
                    });
            return classifyTabelog(url);
        }
        return ctx.getString(R.string.blank);
    }

    /** Google マップの内容から座標を抽出して保存する。
     * 処理内容:
     * - google.com/maps/ を含む場合に [lat,lng] 形式の座標を取り出す
     * - 取得できれば座標を保存して GoogleMap を返す
     * - 取得できない場合は other を返す */
    private static String parseGoogleMapsLink(Context ctx, String content) {
        // Coordinates are searched only when the page mentions google.com/maps/, and must sit in
        // square brackets, like [35.6812,139.7671].
        boolean isMapHost = !RegexUtils.extractMatch(content,
                "(google\\.com/maps/)",
                true).equals("");
        if (isMapHost) {
            String latLng = RegexUtils.extractMatch(content,
                    "\\[(\\d{2}\\.\\d+\\,\\d{3}\\.\\d+)\\]",
                    true);
            if (!latLng.equals("")) {
                LocationStore.save(ctx,
                        latLng.split(
                                ","));
                return "GoogleMap";
            }
        }
        return "other";
    }

    // =========================================================================
    // Misc helpers
    // =========================================================================

    /** 引数が false の場合にエラートーストを表示する。 */
    private static void showErrorToast(boolean parsed) {
        if (!parsed) {
            Toast.makeText(context,
                    R.string.toast_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    private static String escapeNewlines(String sharedText) {
        // The pattern matches a line feed and the replacement, escaped for both Java and the
        // replacement syntax, writes a backslash followed by n.
        return RegexUtils.replace(sharedText,
                "\\n",
                "\\\\n");
    }

    // =========================================================================

    /** URL に含まれる座標を保存し、ログ送信後に次画面へ遷移する。 */
    private static void openMapsLocation(String url, String sharedText) {
        // processSharedText already found this pattern in the URL, so split yields two strings,
        // e.g. 35.6812,139.7671 becomes {"35.6812", "139.7671"}.
        String[] latLng = RegexUtils.extractMatch(url,
                "(\\d{2}\\.\\d+\\,\\d{3}\\.\\d+)",
                false).split(",");
        logDebug("latLng[0]: " + latLng[0] +
                ", latLng[1]: " + latLng[1]);

        String logEvent = context.getString(R.string.other);
        boolean parsed = true;
        // Only google.com/maps/ URLs have their coordinates saved and are tagged GoogleStreet; any
        // other URL is tagged other, saves nothing and shows the error toast, but still launches.
        if (!RegexUtils.extractMatch(url,
                "(google\\.com/maps/)",
                true).equals("")) {
            logEvent = "GoogleStreet";
            LocationStore.save(context,
                    latLng);
        } else {
            parsed = false;
        }
        logEvent(0, logEvent,
                escapeNewlines(sharedText));
        showErrorToast(parsed);
        launchNextActivity();
    }

    /** URL を tabelog / other に分類する。 */
    private static String classifyTabelog(String url) {
        if (!RegexUtils.extractMatch(url,
                "(tabelog\\.com)",
                true).equals("")) {
            return "tabelog";
        }
        return "other";
    }

    private static void logDebug(String msg) {
        // デバッグ用ログ（処理なし）。
    }

    private static Intent createTopIntent(Context currentContext) {
        return new Intent(currentContext, TopActivity.class);
    }
}
