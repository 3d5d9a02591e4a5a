/*
 * Builds the OkHttp clients and unsent requests this app uses for a parking search, parking posts
 * and closure reports, post history, app error reports and Street View metadata. Each builder
 * reads static app state (device info, map camera, current location, settings, navigation
 * preferences) into a form or multipart body, sets the URL and returns the Request. Callers choose
 * one of the three clients by the timeouts they need and run the request themselves. The static
 * serverBase is read by address at build time and redirects every built URL except the one passed
 * to buildGetRequest. buildPostParkRequest returns null when an image file is missing, after
 * showing a dialog.
 */
package api;

import app.utils.DateUtils;
import app.utils.DialogHelper;
import app.utils.DeviceId;
import app.utils.AppState;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import android.content.Context;

import com.landevex.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import map.MapTop;

import settings.AppSettings;

import navi.NaviPreferences;

import appinfo.DeviceInfo;
import appinfo.ParkingPrefs;

import schedule.ScheduleUtils;

public abstract class ApiRequests {

    /**
     * Base address (scheme, host and port) that replaces the one written in each server and
     * Street View address below; null keeps the written ones.
     */
    public static String serverBase = null;

    private static String address(String url) {
        return serverBase == null ? url : url.replaceFirst("^https?://[^/]+", serverBase);
    }

    /**
     * Client with a 120 s connect timeout and a 60 s read timeout. The write timeout is left at
     * the library default.
     */
    public static OkHttpClient createDefaultClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Client for slow transfers such as image uploads: connect 120 × 10 = 1200 s, read and write
     * 60 × 15 = 900 s each.
     */
    public static OkHttpClient createLongClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SEC * 10, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SEC * 15, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT_SEC * 15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Client that gives up quickly: 10 s to connect and 5 s to read.
     */
    public static OkHttpClient createShortClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SEC_SHORT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SEC_SHORT, TimeUnit.SECONDS)
                .build();
    }

    /** 駐車場データ検索リクエストを構築する */
    public static Request buildSearchRequest(Context context, ParkingPrefs park) {
        // Device and app identity fields come first, followed by fixed search options (the
        // search_cond value, JSON as pm, rsv_incl set to "1"). The version code is converted to a
        // string because form fields only take strings.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add(mKey_PostBody_AndroidID, DeviceInfo.getAndroidId())
                .add(mKey_PostBody_DeviceID, DeviceInfo.getDeviceId())
                .add(mKey_PostBody_Model, DeviceInfo.getModel())
                .add(mKey_PostBody_AndroidVC, DeviceInfo.getOsRelease())
                .add(mKey_PostBody_AppName, DeviceInfo.getPackageName())
                .add(mKey_PostBody_AppVN, DeviceInfo.getVersionName())
                .add(mKey_PostBody_AppVC, String.valueOf(DeviceInfo.getVersionCode()))
                .add(mKey_PostBody_SearchCond, "printNum_15")
                .add(mKey_PostBody_pm, "json")
                .add(mKey_PostBody_rsv_incl, "1");
        final String dateInPostBody = "inDate";
        final String timeInPostBody = "inTime";
        final String dateOutPostBody = "outDate";
        final String timeOutPostBody = "outTime";
        // The same formatter is called with 0 for each date field and 1 for each time field, once
        // for the start and once for the end of the schedule.
        formBuilder
                .add(dateInPostBody, ScheduleUtils.formatStartTime(0))
                .add(timeInPostBody, ScheduleUtils.formatStartTime(1))
                .add(dateOutPostBody, ScheduleUtils.formatEndTime(0))
                .add(timeOutPostBody, ScheduleUtils.formatEndTime(1));

        // Index 0 of the camera centre is sent as the latitude and index 1 as the longitude, so
        // the search centres on the visible map, not on the device.
        double[] center = MapTop.getCameraCenter();
        // map-中心
        formBuilder.add(mKey_PostBody_lat, String.valueOf(center[0]));
        formBuilder.add(mKey_PostBody_lng, String.valueOf(center[1]));

        // Counts how many of the default location's coordinates are positive. Each check sits in
        // its own try, so a null location counts as 0 rather than throwing. For example, latitude
        // 35.6 and longitude 139.7 give 2, while a longitude of zero or below gives 1.
        int locationAvailable = 0;
        try {
            if (AppState.getDefaultLocation().latitude > 0) {
                ++locationAvailable;
            }
        } catch (NullPointerException ignored) {
        }
        try {
            if (AppState.getDefaultLocation().longitude > 0) {
                ++locationAvailable;
            }
        } catch (NullPointerException ignored) {
        }

        // The current position is sent only when both coordinates counted. Otherwise the search
        // body carries just the map centre.
        if (locationAvailable == 2) {
            // GPS-位置情報
            formBuilder.add(mKey_PostBody_curLat, String.valueOf(AppState.getDefaultLocation().latitude));
            formBuilder.add(mKey_PostBody_curLng, String.valueOf(AppState.getDefaultLocation().longitude));
        }

        // The aaid value comes from DeviceId initialised with the caller's context.
        formBuilder.add("aaid", DeviceId.init(context).getDeviceId());

        RequestBody.create(new File(""), MediaType.parse(""));

        // The search is a form POST with a fixed Accept-Language header. address applies
        // serverBase here.
        return new Request.Builder()
                .url(address("https://search.app-service.example/v6.0/getSearchResult.cgi"))
                .post(formBuilder.build())
                .header("Accept-Language", "ja,en-US;q=0.8,en;q=0.6")
                .build();
    }

    /**
     * Timeout bases in seconds. The long client multiplies them, and the short client uses the
     * separate _SHORT values.
     */
    private static final int CONNECT_TIMEOUT_SEC = 120;
    private static final int READ_TIMEOUT_SEC = 60;
    private static final int CONNECT_TIMEOUT_SEC_SHORT = 10;
    private static final int READ_TIMEOUT_SEC_SHORT = 5;

    /** 検索リクエストのキー */
    private static final String mKey_PostBody_AndroidID = "ID_android";
    private static final String mKey_PostBody_DeviceID = "ID_device";
    private static final String mKey_PostBody_Model = "ID_model";
    private static final String mKey_PostBody_AndroidVC = "ID_verRelease";
    private static final String mKey_PostBody_AppName = "APP_pkgName";
    private static final String mKey_PostBody_AppVN = "APP_verName";
    private static final String mKey_PostBody_AppVC = "APP_verCode";
    private static final String mKey_PostBody_SearchCond = "search_cond";
    private static final String mKey_PostBody_pm = "pm";
    private static final String mKey_PostBody_rsv_incl = "rsv_incl";
    // 緯度/経度-中心
    private static final String mKey_PostBody_lat = "lat";
    private static final String mKey_PostBody_lng = "lng";
    // 緯度/経度-GPS位置
    private static final String mKey_PostBody_curLat = "curLat";
    private static final String mKey_PostBody_curLng = "curLng";

    /** StreetViewメタデータ取得リクエストを構築する */
    public static Request buildStreetViewRequest(double lat, double lng, String apiKey) {
        // The coordinates use Java's default double text, e.g. "location=35.68,139.76". The key is
        // appended as given, and address may swap the host.
        String url = "https://maps.googleapis.com/maps/api/streetview/metadata?"
                + "location=" + lat + "," + lng + "&key=" + apiKey;

        return new Request.Builder()
                .url(address(url))
                .get()
                .build();
    }

    /** 投稿履歴取得リクエストを構築する */
    public static Request buildPostHistoryRequest(String id) {
        // The history lookup sends only the postedID field, taking the caller's id as is.
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("postedID", id);
        return new Request.Builder()
                .url(address(URL_LANDEVEX_POST_HISTORY))
                .post(formBuilder.build())
                .header("Accept-Language", "ja,en-US;q=0.8,en;q=0.6")
                .build();
    }


    /** 駐車場データポストリクエストを構築する */
    public static Request buildPostParkRequest(Context context, ArrayList<File> files) {
        // Upload bodies carry a smaller identity set than the search: version name, OS release and
        // device ID.
        MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder()
                .addFormDataPart(mKey_MultiPartBody_verName, DeviceInfo.getVersionName())
                .addFormDataPart(mKey_MultiPartBody_OsRelease, DeviceInfo.getOsRelease())
                .addFormDataPart(mKey_MultiPartBody_DeviceID, DeviceInfo.getDeviceId());
        // 投稿位置の緯度経度を追加する
        if (AppSettings.getPostedLat() != 0 && AppSettings.getPostedLng() != 0) {
            // Both posted coordinates are added only when both are nonzero. A zero in either
            // leaves both out.
            multiPartBuilder.addFormDataPart(mKey_MultiPartBody_postedLat, String.valueOf(AppSettings.getPostedLat()));
            multiPartBuilder.addFormDataPart(mKey_MultiPartBody_postedLng, String.valueOf(AppSettings.getPostedLng()));
        }
        // メモ
        if (!NaviPreferences.getMemo().equals("")) {
            multiPartBuilder.addFormDataPart(mKey_MultiPartBody_Memo, NaviPreferences.getMemo());
        }
        // 閉鎖報告以外は台数・位置・駐車場IDを追加する
        if (AppSettings.getMode() != 2) {
            multiPartBuilder.addFormDataPart(mKey_MultiPartBody_Capacity, String.valueOf(NaviPreferences.getCapacity()));
            if (NaviPreferences.isCapacityPlus()) {
                multiPartBuilder.addFormDataPart(mKey_MultiPartBody_CapacityOpt, "1");
            }
            // 駐車場の緯度経度
            if (NaviPreferences.getLat() != 0 && NaviPreferences.getLng() != 0) {
                // Under the same keys the search uses for the map centre, these fields carry the
                // parking spot's own coordinates.
                multiPartBuilder.addFormDataPart(mKey_MultiPartBody_systemLat, String.valueOf(NaviPreferences.getLat()));
                multiPartBuilder.addFormDataPart(mKey_MultiPartBody_systemLng, String.valueOf(NaviPreferences.getLng()));
            }
            // In this branch a pid of 0 is left out, while the closure branch below always sends
            // pid, even when it is 0.
            if (NaviPreferences.getPid() != 0) {
                multiPartBuilder.addFormDataPart(mKey_MultiPartBody_pid, String.valueOf(NaviPreferences.getPid()));
            }
        } else {
            // 閉鎖報告は駐車場IDのみ
            multiPartBuilder.addFormDataPart(mKey_MultiPartBody_pid, String.valueOf(NaviPreferences.getPid()));
        }
        // Images are numbered from 1 in list order, and the numbered name is used for both the
        // part name and its filename. For example, two files give photo_signboard_1 and
        // photo_signboard_2. An empty list adds no image parts.
        int i = 1;
        for (File file : files) {
            // The first missing file stops the build: a dialog reports it and null is returned, so
            // no request exists and any parts already added are discarded. Callers must check for
            // null before running the request.
            if (!file.exists()) {
                String text = context.getString(R.string.shape888) + " [a100]"
                        + context.getString(R.string.failed);
                DialogHelper.showDialog(context, R.string.err_url, text, "PostTop",
                        "sendPost#OkHttp#getRequestOfPost", "", "imgFile not found",
                        "imgFile Path: " + file.getPath(), false);
                return null;
            }
            multiPartBuilder.addFormDataPart(mKey_MultiPartBody_Images + i, mKey_MultiPartBody_Images + i,
                    RequestBody.create(file, MediaType.parse("image/jpeg")));
            ++i;
        }
        // getMode is read again here. If it changed since the branch above, the body and the
        // URL would disagree.
        return new Request.Builder()
                .url(address(AppSettings.getMode() == 2 ? URL_CLOSE
                        : URL_POST_PARK))
                .post(multiPartBuilder.setType(MultipartBody.FORM).build())
                .header("Accept-Language", "ja,en-US;q=0.8,en;q=0.6")
                .build();
    }

    /** 指定URLへのGETリクエストを構築する */
    public static Request buildGetRequest(String url) {
        // The URL is used exactly as passed, with no serverBase rewrite and no Accept-Language
        // header.
        return new Request.Builder().url(url)
                .get().build();
    }

    /** App エラーレポートリクエストを構築する */
    public static Request buildErrorReportRequest(final String className,
                                                final String methodName, final String trace,
                                                final String errContents, final String errMessage) {
        // A null device ID, version name, model or Android ID is sent as the literal text "null".
        // The remaining fields are passed through without that substitution.
        FormBody formBody = new FormBody.Builder()
                .add("01_DeviceID", DeviceInfo.getDeviceId() == null
                        ? "null" : DeviceInfo.getDeviceId())
                .add("02_AppVer", DeviceInfo.getVersionName() == null
                        ? "null" : DeviceInfo.getVersionName())
                .add("03_Model", DeviceInfo.getModel() == null
                        ? "null" : DeviceInfo.getModel())
                .add("04_AndroidVC", String.valueOf(DeviceInfo.getSdkInt()))
                .add("05_AndroidID", DeviceInfo.getAndroidId() != null
                        ? DeviceInfo.getAndroidId() : "null")
                .add("06_LocalDate", DateUtils.nowMinuteTimestamp())
                .add("07_Class", className)
                .add("08_Method", methodName)
                .add("09_Trace", trace)
                .add("10_ErrContents", errContents)
                .add("11_ErrMessage", errMessage)
                .build();

        return new Request.Builder()
                .url(address(URL_REPORT))
                .post(formBody)
                .header("Accept-Language", "ja,en-US;q=0.8,en;q=0.6")
                .build();
    }

    /** エラーログ送信URL */
    private static final String URL_REPORT = "https://search.app-service.example/mng/reportAppError.cgi";
    /** 駐車場情報投稿URL */
    private static final String URL_POST_PARK = "https://post.app-service.example/cmd/postParkInfo/";
    /** 閉鎖報告URL */
    private static final String URL_CLOSE = "https://post.app-service.example/cmd/reportCloseDown/";
    /** 投稿履歴取得URL */
    private static final String URL_LANDEVEX_POST_HISTORY = "https://post.app-service.example/cmd/getPostHistory/";

    /** 投稿リクエストのキー */
    private static final String mKey_MultiPartBody_verName = "APP_verName";
    /**
     * Several of these keys share wire names with the search keys above (ID_verRelease, ID_device,
     * lat, lng), but they belong to the multipart upload.
     */
    private static final String mKey_MultiPartBody_OsRelease = "ID_verRelease";
    private static final String mKey_MultiPartBody_DeviceID = "ID_device";
    private static final String mKey_MultiPartBody_Memo = "memo";
    private static final String mKey_MultiPartBody_Capacity = "capacity";
    private static final String mKey_MultiPartBody_CapacityOpt = "capacity_opt";
    private static final String mKey_MultiPartBody_systemLat = "lat";
    private static final String mKey_MultiPartBody_systemLng = "lng";
    private static final String mKey_MultiPartBody_postedLat = "postedLat";
    private static final String mKey_MultiPartBody_postedLng = "postedLng";
    private static final String mKey_MultiPartBody_Images = "photo_signboard_";
    private static final String mKey_MultiPartBody_pid = "pid";

}
