/*
 * Shows the detail screen for one parking spot picked from a list kept in static helpers. On each
 * resume it takes the spot from LocationData at RankCalculator's selected index, fills the views
 * in bindViews and sets the toolbar title. In the background it asks a street view endpoint
 * whether an image exists and shows the street view button only on an OK status. The map fragment
 * calls back into onMapReady, and taps go through onClick to choice dialogs, a search page in a
 * custom tab, a share chooser built from the installed apps, or a clipboard copy. Holding the
 * search button for three seconds opens the same page with a different debug flag.
 * onSaveInstanceState and onRestoreInstanceState carry the static state (LocationData,
 * ScheduleUtils, RankCalculator, AppState) across process loss through BundleState slots.
 */
package com.landevex.android.detail;

import app.utils.AppState;
import app.utils.BundleState;
import app.utils.DateUtils;
import app.utils.DialogHelper;
import app.utils.DialogUtils;
import app.utils.RegexUtils;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import ads.AdController;

import analytics.Analytics;

import api.ApiRequests;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.landevex.android.R;
import com.landevex.android.share.ShareActivity;

import model.LocationData;
import model.ParkingSpot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rank.RankCalculator;

import map.MapHelper;
import map.MapTop;

import parking.json.ParkingJsonParser;

import request.UpdateRequestChecker;

import schedule.ScheduleUtils;

import validation.SpotValidator;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener, OnMapReadyCallback, View.OnLongClickListener {
    /**
     * The spot shown on this screen, loaded once per instance by loadParkingData and null until
     * the first onResume; the binding, sharing, logging and map methods dereference it, so they
     * depend on that load having run.
     */
    private ParkingSpot parkingData;
    /**
     * Created once in initMap from onCreate and then reached from onResume, onPause and onDestroy.
     */
    private AdController adController;
    private ImageView streetViewButton;
    private ImageView loadingIndicator;
    private ImageView mapTypeButton;
    /**
     * Set by setupToolbar and shown in full by the dialog that onClick opens for text_view_more.
     */
    private String dialogTitle;
    /**
     * Replaced on every ACTION_DOWN by initLongPressHandler; ACTION_UP and ACTION_CANCEL cancel
     * the runnable held at that moment.
     */
    private Handler touchHandler;
    private Runnable longPressRunnable;
    private LinearLayout detailLayout;
    /**
     * Null until onMapReady stores it; onResume uses it to reapply the map configuration when the
     * screen comes back.
     */
    private GoogleMap googleMap;

    /**
     * Copies text to the system clipboard and confirms with a long toast; a null ClipboardManager
     * from getSystemService raises the NullPointerException that the catch turns into the error
     * toast.
     */
    private void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData cd = android.content.ClipData.newPlainText("text", text);
        try {
            cm.setPrimaryClip(cd);
            Toast.makeText(this, R.string.share_clipboard, Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.erro_share_clipboard, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Undoes only the seven entities listed; any other entity, including numeric forms other than
     * &#39;, passes through unchanged.
     */
    private String unescapeHtml(String html) {
        // "&amp;" is replaced first, so a doubly escaped "&amp;lt;" ends up as "<" and not "&lt;".
        String escapedString = html.replace("&amp;", "&");
        escapedString = escapedString.replace("&lt;", "<");
        escapedString = escapedString.replace("&gt;", ">");
        escapedString = escapedString.replace("&quot;", "\"");
        escapedString = escapedString.replace("&#39;", "'");
        escapedString = escapedString.replace("&ndash;", "–");
        escapedString = escapedString.replace("&mdash;", "—");
        return escapedString;
    }

    /**
     * Called from OkHttp callbacks, which run off the main thread; Android views may only be
     * changed on the main thread, so the change is posted to the main looper. If posting throws,
     * the API error dialog is shown.
     */
    private void postVisibilityUpdate(boolean visible) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            mainHandler.post(() -> {
                setImageVisibility(visible);
            });
        } catch (Exception e) {
            DialogHelper.showDialog(this, R.string.title_api_error, R.string.message_api_error,
                    "InfoActivity", "mainHandler()", "",
                    "mainHandler.post()でエラー",e.getMessage(), false);
        }
    }


    /**
     * Opens the spot's reservation URL in a custom tab with search parameters appended, or shows
     * the unknown-error dialog when the spot has no URL. The argument only sets the debug
     * parameter: 0 from a tap on the search button, 1 from the three-second hold.
     */
    private void openSearchPage(int i) {
        if(parkingData.getRsvUrl() != null && !parkingData.getRsvUrl().equals("")) {
            // Entities such as &amp; in the stored URL are turned back into plain characters
            // before more parameters are appended, so the tab receives a normal query string.
            String url = unescapeHtml(parkingData.getRsvUrl());
            // Uses the top map's camera center, not the spot's own coordinates; index 0 goes to
            // search_lat and index 1 to search_lng.
            double coordinates[] = MapTop.getCameraCenter();
            String searchLng = "&search_lng=".concat(String.valueOf(coordinates[1]));
            String searchLat = "&search_lat=".concat(String.valueOf(coordinates[0]));
            String searchIn = ScheduleUtils.formatStartTime(0);
            String searchOut = ScheduleUtils.formatEndTime(0);
            // search_in joins formatStartTime(0) and formatStartTime(1) with "_", and search_out
            // does the same with the two end-time forms.
            String searchParameter = searchIn.concat("_").concat(ScheduleUtils.formatStartTime(1));
            String searchParameterOut = searchOut.concat("_").concat(ScheduleUtils.formatEndTime(1));
            String priceRank = "&price_rank=";
            if(parkingData.getRank() == null) priceRank = priceRank.concat("0");
            else {
                // A rank below 1 is sent as 0 and any other rank as its original text: "0" or "-1"
                // gives "&price_rank=0", and "4" gives "&price_rank=4". A non-null rank has to
                // parse as an int here.
                priceRank = priceRank.concat(String.valueOf(
                        Integer.parseInt(parkingData.getRank()) < 1 ? 0 : parkingData.getRank()));
            }
            String price = "&price=";
            if(parkingData.getPrice() != null) price = price.concat(String.valueOf(parkingData.getPrice()));
            else price = price.concat("0");
            String debug = "&debug=".concat(String.valueOf(i));
            // Every appended part starts with "&", so the stored URL is expected to already carry
            // a query string for these to join.
            url = url.concat(searchLng).concat(searchLat)
                    .concat("&search_in=").concat(searchParameter).concat("&search_out=").concat(searchParameterOut)
                    .concat(priceRank)
                    .concat(price)
                    .concat(debug);
            // The same toolbar colors are used for the dark, light and default schemes, so the tab
            // looks the same under either system theme.
            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(this,R.color.colorVSearchBar))
                    .setSecondaryToolbarColor(ContextCompat.getColor(this,R.color.colorVSearchBar))
                    .build();
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorSchemeParams)
                    .setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, colorSchemeParams)
                    .setDefaultColorSchemeParams(colorSchemeParams)
                    .setShowTitle(true);
            CustomTabsIntent customTabs = builder.build();
            customTabs.launchUrl(this, Uri.parse(url));
        } else {
            DialogUtils.MessageDialog messageDialog = DialogUtils.MessageDialog.newInstance(this,
                    R.string.title_error_unknown, R.string.message_error_unknown, false);
            messageDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Builds the plain-text message for sharing and hands it to shareText. It holds the spot name
     * in 「」, prefixed with the provider in 【】 for reservable spots, then the entry time, the
     * parking duration, the fee and a map link built from the spot's pid.
     */
    private void shareParkingInfo() {
        String providerPrefix = "";
        if(SpotValidator.isReservable(parkingData)) {
            providerPrefix = "【" + parkingData.getReservationProvider() + "】";
        }
        String shareInfo="「".concat(providerPrefix).concat(parkingData.getName()).concat("」").concat("\n\n");
        // Start date and start time are concatenated with no separator before
        // formatJapaneseDateTime parses them.
        shareInfo = shareInfo.concat("■入庫：").concat(DateUtils.formatJapaneseDateTime(LocationData.getStartDate().concat(LocationData.getStartTime()))).concat("\n");
        // Duration is the minutes between ScheduleUtils' start and end times, formatted by
        // DateUtils.
        shareInfo = shareInfo.concat("■駐車時間：").concat(DateUtils.formatDuration(ScheduleUtils.minutesBetween(ScheduleUtils.getStartTime(), ScheduleUtils.getEndTime()))).concat("\n");
        // The fee appears as a number with 円 only when priceState is 0; any other state shows the
        // unknown_price string.
        shareInfo = shareInfo.concat("■料金：").concat(parkingData.getPriceState() == 0 ? String.valueOf(parkingData.getPrice()).concat("円") : getString(R.string.unknown_price)).concat("\n\n");
        shareInfo = shareInfo.concat("<マップ>").concat("\n").concat("http://spotsearch.example/p?".concat(String.valueOf(parkingData.getPidString()))).concat("\n\n\n");
        shareInfo = shareInfo.concat("駐車料金検索アプリ「SpotSearch!」\nhttp://spotsearch.example/");
        shareText(shareInfo);
    }

    /**
     * Splits a "yyyy-MM-dd HH:mm:ss" string into a two-element array {month-day text, "HH:mm"}, or
     * returns an empty array when the text does not match or the month or day cannot be parsed.
     * The code reads group index 1 as the month, 2 as the day, and 3 and 4 as hour and minute.
     */
    private String[] parseDateTime(String dateTime) {
        ArrayList postDateTimeList = RegexUtils.findGroups(dateTime, "(\\d{4})-(\\d{2})-(\\d{2}) (\\d{2}):(\\d{2}):(\\d{2})");
        if(postDateTimeList.size() <= 0) return new String[0];
        String month = "";
        String day = "";
        try {
            // Going through Integer drops leading zeros, so a month of "05" becomes "5", while
            // hour and minute below keep theirs.
            month = String.valueOf(Integer.valueOf((String) postDateTimeList.get(1)));
            day = String.valueOf(Integer.valueOf((String) postDateTimeList.get(2)));
        } catch (NumberFormatException e) {
            // an unparsable month or day leaves the result empty
        }
        // Only when both parts parsed does the result take the form month月day日; otherwise the
        // caller gets an empty array and keeps its layout text.
        if((!month.equals("") && (!day.equals("")))) month = month.concat("月").concat(day).concat("日");
        else return new String[0];
        return new String[] {month, ((String) postDateTimeList.get(3)).concat(":").concat((String) postDateTimeList.get(4))};
    }

    /**
     * Builds the link text passed to ShareActivity as key_intent_share_screenName: the
     * share_statue string, "/", the spot id, "?" and then a query. access_time comes first with no
     * "&", and rsv, rsv_provider and fv are added only when they have values. getReservation and
     * getReservationProvider must not be null, since equals is called on them.
     */
    private String buildShareUrl() {
        String text = getString(R.string.share_statue).concat("/").concat(String.valueOf(parkingData.getId())).concat("?");
        String accessTime = "access_time=".concat(LocationData.getAccessTime());
        String rank = "&rank=".concat(String.valueOf(parkingData.getRank()));
        String price = "&price=".concat(String.valueOf(parkingData.getPrice()));
        String distance = "&dist=".concat(String.valueOf(parkingData.getDistance()));
        String distanceRank = "&dist_rank=".concat(String.valueOf(parkingData.getDistanceRank()));
        String lat = "&lat=".concat(String.valueOf(parkingData.getLatitude()));
        String lng = "&lng=".concat(String.valueOf(parkingData.getLongitude()));
        String source = "&source=".concat(parkingData.getSource());
        String startTime = "&in=".concat(LocationData.getEntryDateTime());
        String duration = "&duration=".concat(String.valueOf(LocationData.getDuration()));
        String reservation = "";
        if(!parkingData.getReservation().equals("")) reservation = "&rsv=".concat(parkingData.getReservation());
        String reservationProvider = "";
        if(!parkingData.getReservationProvider().equals("")) reservationProvider = "&rsv_provider=".concat(parkingData.getReservationProvider());
        String parkingFullFlg = "";
        if(RankCalculator.hasFullStatus(parkingData.getFullStatus()))
            parkingFullFlg = "&fv=".concat(String.valueOf(parkingData.getFullStatus()));
        text = text.concat(accessTime).concat(rank).concat(price)
                .concat(distance).concat(distanceRank)
                .concat(lat).concat(lng).concat(source).concat(startTime).concat(duration)
                .concat(reservation).concat(reservationProvider).concat(parkingFullFlg);
        return text;
    }


    /**
     * true shows the street view button and hides the loading indicator, and false does the
     * reverse. INVISIBLE rather than GONE keeps both views' space, so swapping them does not shift
     * the layout.
     */
    private void setImageVisibility(boolean visible) {
        loadingIndicator.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        streetViewButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Target of the three-second hold on the search button: debug flag 1 instead of the tap's 0,
     * followed by the same view_item event.
     */
    private void searchAndTrack() {
        openSearchPage(1);
        logViewItem();
    }

    private static void logDebug(String message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        logDebug("==== onCreate ===");
        // The map and adController are set up before the null check, so the lifecycle callbacks
        // still find adController when the parent list is missing.
        initMap();
        logDebug("onCreate-1");
        if (LocationData.getParkings() == null) {
            logDebug("ParkingInfoData.getParkingDataParent() == null");
            return;
        }
        logDebug("onCreate-2");
    }

    /**
     * Sends the data_send analytics event with the spot's id, rank, price, distance, location,
     * source, entry time and duration. loadParkingData calls it only on the first load of each
     * instance. Rank and price are parsed from their strings, with null counting as 0, and stored
     * as doubles.
     */
    private void logBeginEvent() {
        Bundle bundle = new Bundle();

        bundle.putString("content_type", getString(R.string.share_statue));
        bundle.putString("item_variant", String.valueOf(parkingData.getId()));
        bundle.putString(getString(R.string.access_time), LocationData.getAccessTime());
        bundle.putDouble("level", Integer.parseInt(parkingData.getRank() == null ? "0" : parkingData.getRank()));
        bundle.putDouble("price", Integer.parseInt(parkingData.getPrice() == null ? "0" : parkingData.getPrice()));
        bundle.putInt(getString(R.string.distance), parkingData.getDistance());
        bundle.putInt(getString(R.string.distance_rank), parkingData.getDistanceRank());
        bundle.putString("location", String.valueOf(parkingData.getLatitude()).concat(",").concat(String.valueOf(parkingData.getLongitude())));
        bundle.putString("source", parkingData.getSource());
        bundle.putString("start_date", DateUtils.formatDateTimeFromString(LocationData.getEntryDateTime()));
        bundle.putInt(getString(R.string.duration), LocationData.getDuration());
        // Reservation, provider and full-status keys are added only when present, matching the
        // optional parameters in buildShareUrl. A non-empty reservation must parse as an int.
        if(!parkingData.getReservation().equals(""))
            bundle.putInt(getString(R.string.reservation), Integer.parseInt(parkingData.getReservation()));
        if(!parkingData.getReservationProvider().equals(""))
            bundle.putString(getString(R.string.reservation_provider), parkingData.getReservationProvider());
        if(RankCalculator.hasFullStatus(parkingData.getFullStatus()))
            bundle.putInt(getString(R.string.full), parkingData.getFullStatus());
        Analytics.getInstance(this).logEventByRes(R.string.data_send, bundle);
    }

    /**
     * Logs view_item for the reservation search. The whole bundle is built inside the try, so a
     * non-numeric price skips the event in the same way a non-numeric reservation does.
     */
    private void logViewItem() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", getString(R.string.app_reservation_id));
            bundle.putString("item_category", parkingData.getReservationProvider());
            bundle.putString("item_variant", String.valueOf(parkingData.getId()));
            bundle.putString("item_name", parkingData.getName());
            bundle.putDouble("price", parkingData.getPrice() == null ? 0 : Integer.parseInt(parkingData.getPrice()));
            bundle.putInt(getString(R.string.app_reservation_price), Integer.parseInt(parkingData.getReservation()));
            bundle.putString("start_date", DateUtils.formatDateTime(ScheduleUtils.getStartTime().getTime()));
            bundle.putString("end_date", DateUtils.formatDateTime(ScheduleUtils.getEndTime().getTime()));
            Analytics.getInstance(this).logEvent("view_item", bundle);
        } catch (NumberFormatException e) {
            // spots without a numeric reservation value are not logged
        }
    }

    /**
     * Offers shareText through a chooser whose entries are chosen app by app. Some packages are
     * routed to ShareActivity with a type code and the link from buildShareUrl, and the others get
     * a direct ACTION_SEND with the text. Nothing happens when no activity accepts plain text.
     */
    private void shareText(String shareText) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager packageManager = getPackageManager();
        // shareIntent carries only the text/plain type here, so the query lists every activity
        // that accepts a plain-text send; the text itself is added to each copy below.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_ALL);
        if (resInfo.isEmpty()) {
            return;
        }
        // Sorting by display label fixes the order of the entries handed to the chooser.
        Collections.sort(resInfo,new ResolveInfo.DisplayNameComparator(getPackageManager()));
        List targetedShareIntents = new ArrayList();
        Intent intent;
        boolean flag = true;
        for(ResolveInfo resolveInfo : resInfo) {
            // Entries from this app's own package and from one other named package are left out;
            // the comparison ignores case.
            if(!resolveInfo.activityInfo.packageName.toLowerCase().equals(
                    getApplicationContext().getPackageName().toLowerCase()) &&
                    !resolveInfo.activityInfo.packageName.toLowerCase().equals(
                            "jp.co.denso.navicon.view")) {
                // flag lets the clipboard entry be added once, just before the first app that is
                // kept, so it always lands at index 0 of the list.
                if(flag) {
                    intent = new Intent(this, ShareActivity.class);
                    intent.putExtra("key_intent_share_info", shareText);
                    intent.putExtra("key_intent_share_screenName", buildShareUrl());
                    intent.putExtra("key_intent_share_type", 4);
                    // The LabeledIntent names this app's package so the label and the R.drawable
                    // icon are resolved from this app and not from another app.
                    targetedShareIntents.add(
                            new LabeledIntent(intent, getPackageName(), "クリップボードにコピー", R.drawable.ic_image_blur)
                    );
                    flag = false;
                }
                String packageName = resolveInfo.activityInfo.packageName;
                String label = resolveInfo.loadLabel(packageManager).toString();
                int icon = resolveInfo.icon;
                // Four packages get ShareActivity entries with a type code (3 for one, 1, 2 and 4
                // for one activity of each of the other three); the other activities of those
                // packages, and every package not listed, fall through to a direct send.
                switch (packageName.toLowerCase()) {
                    case "com.google.android.gm":
                        intent = new Intent(this, ShareActivity.class);
                        intent.putExtra("key_intent_share_info", shareText);
                        intent.putExtra("key_intent_share_screenName", buildShareUrl());
                        intent.putExtra("key_intent_share_type", 3);
                        // packageName is switched to this app so the LabeledIntent below resolves
                        // the custom label and drawable here instead of in the matched app.
                        packageName = getPackageName();
                        label = "Gmail";
                        icon = R.drawable.ic_image_mail;
                        break;
                    case "com.twitter.android":
                        if(resolveInfo.activityInfo.name.toLowerCase().equals("com.twitter.composer.composershareactivity")) {
                            intent = new Intent(this, ShareActivity.class);
                            intent.putExtra("key_intent_share_info", shareText);
                            intent.putExtra("key_intent_share_screenName", buildShareUrl());
                            intent.putExtra("key_intent_share_type", 1);
                            packageName = getPackageName();
                            label = "ツイート";
                            icon = R.drawable.ic_image_twitter_tweet;
                        } else {
                            // A copy of shareIntent keeps its text/plain type; setClassName pins
                            // it to this one activity so the chooser entry opens exactly that
                            // component.
                            intent = new Intent(shareIntent);
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            intent.setClassName(packageName,resolveInfo.activityInfo.name);
                        }
                        break;
                    case "jp.naver.line.android":
                        if(resolveInfo.activityInfo.name.toLowerCase().equals("jp.naver.line.android.activity.selectchat.selectchatactivity")) {
                            intent = new Intent(this, ShareActivity.class);
                            intent.putExtra("key_intent_share_info", shareText);
                            intent.putExtra("key_intent_share_screenName", buildShareUrl());
                            intent.putExtra("key_intent_share_type", 2);
                            packageName = getPackageName();
                            label = "LINE";
                            icon = R.drawable.ic_image_line;
                        } else {
                            intent = new Intent(shareIntent);
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            intent.setClassName(packageName,resolveInfo.activityInfo.name);
                        }
                        break;
                    case "com.google.android.apps.docs":
                        // When this activity matches, the entry behaves like the clipboard entry
                        // added for the first app, with type 4 and the same label and icon.
                        if(resolveInfo.activityInfo.name.toLowerCase().equals("com.google.android.apps.docs.drive.clipboard.sendtexttoclipboardactivity")) {
                            intent = new Intent(this, ShareActivity.class);
                            intent.putExtra("key_intent_share_info", shareText);
                            intent.putExtra("key_intent_share_screenName", buildShareUrl());
                            intent.putExtra("key_intent_share_type", 4);
                            packageName = getPackageName();
                            label = "クリップボードにコピー";
                            icon = R.drawable.ic_image_blur;
                        } else {
                            intent = new Intent(shareIntent);
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            intent.setClassName(packageName,resolveInfo.activityInfo.name);
                        }
                        break;
                    default:
                        intent = new Intent(shareIntent);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent.setClassName(packageName,resolveInfo.activityInfo.name);
                }
                // Each kept activity adds exactly one entry, next to the single clipboard entry
                // added before the first one.
                targetedShareIntents.add(
                        new LabeledIntent(intent, packageName, label, icon)
                );
            }
        }
        // Add the rest of the possible intents, and display them
        Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0),
                "共有    ※未対応アプリも含みます");
        // The remove(0) above took out the clipboard entry as the chooser's base intent; the other
        // labeled intents go in EXTRA_INITIAL_INTENTS, which the chooser lists ahead of its own
        // matches.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(
                new Parcelable[] {}));
        startActivity(chooserIntent);
    }

    /**
     * Loads the spot only while the field is null, so later resumes keep the same object even if
     * the selected index changes. The begin event is logged only after a successful first load.
     */
    private void loadParkingData() {
        if (parkingData == null) {
            parkingData = LocationData.getParkings().get(RankCalculator.getSelectedIndex());
            // A null entry at the selected index returns before any logging.
            if (parkingData == null) {
                return;
            }
            logBeginEvent();
        }
    }

    /**
     * getMapAsync returns at once, and the map arrives later through onMapReady. The null check on
     * adController keeps a single instance even if this runs again.
     */
    private void initMap() {
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        if (adController == null) {
            adController = new AdController(this, 1, 1);
        }
    }

    /**
     * Hides the street view button and shows the loading indicator, then asks the street view
     * endpoint about the spot's coordinates on OkHttp's short client. Only an OK status from
     * ParkingJsonParser brings the button back. bindViews calls this on every resume, so the
     * request is sent again each time the screen returns.
     */
    private void loadStreetView() {
        if(streetViewButton.getVisibility() == View.VISIBLE) streetViewButton.setVisibility(View.INVISIBLE);
        if(loadingIndicator.getVisibility() != View.VISIBLE) loadingIndicator.setVisibility(View.VISIBLE);
        ApiRequests.createShortClient().newCall(ApiRequests.buildStreetViewRequest(
                parkingData.getLatitude(),
                parkingData.getLongitude(),
                getString(R.string.street_view_api_key)))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        postVisibilityUpdate(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A null response body makes string() throw the caught
                        // NullPointerException, which keeps the button hidden. string() reads the
                        // whole body and closes it.
                        try {
                            if (ParkingJsonParser.isStatusOk(response.body().string())) {
                                postVisibilityUpdate(true);
                            }
                        } catch (NullPointerException e) {
                            postVisibilityUpdate(false);
                        }
                    }
                });
    }

    /**
     * Turns on the up arrow and puts the title from SpotValidator.buildTitle (reservation URL,
     * name and provider) in text_view_more. It has to run after loadParkingData, and it keeps the
     * title in dialogTitle so a tap can show it in full.
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        dialogTitle = SpotValidator.buildTitle(parkingData.getRsvUrl(), parkingData.getName(), parkingData.getReservationProvider());
        TextView textView = findViewById(R.id.text_view_more);
        textView.setText(dialogTitle);
        textView.setOnClickListener(this);
    }

    /**
     * Fills every detail view from parkingData and the static schedule data, and wires the
     * buttons. Runs on each onResume after loadParkingData. Rank and price strings parse to ints,
     * with null counting as 0. Category 1 hides the ranking and price-comparison parts, and a
     * non-zero priceState stands for a price that cannot be shown.
     */
    private void bindViews() {
        int rank = parkingData.getRank() == null ? 0 : Integer.parseInt(parkingData.getRank());
        int price = parkingData.getPrice() == null ? 0 : Integer.parseInt(parkingData.getPrice());
        View moreLayout = findViewById(R.id.more_layout);
        // more_layout is hidden only when all three hold: category 0, priceState 0 and a regular
        // price that passes AppState.isSelectableIndex.
        moreLayout.setVisibility((parkingData.getCategory() == 0 && parkingData.getPriceState() == 0 && AppState.isSelectableIndex(parkingData.getRegularPrice())
                ? View.GONE : View.VISIBLE));
        detailLayout = findViewById(R.id.detail_layout);
        detailLayout.setVisibility(View.VISIBLE);
        ImageView imageViewRank = findViewById(R.id.image_view_rank);
        // Three cases: category 1 hides the detail and ranking views, rank 1 shows only the rank
        // image, and any other rank shows "N位" with the price gap, both made invisible when
        // priceState is non-zero.
        if (parkingData.getCategory() == 1) {
            detailLayout.setVisibility(View.GONE);
            imageViewRank.setVisibility(View.GONE);
            findViewById(R.id.layout_ranking).setVisibility(View.GONE);
        } else if (rank == 1) {
            imageViewRank.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_ranking).setVisibility(View.GONE);
        } else {
            imageViewRank.setVisibility(View.GONE);
            findViewById(R.id.layout_ranking).setVisibility(parkingData.getPriceState() != 0 ? View.INVISIBLE : View.VISIBLE);
            TextView textViewRank = findViewById(R.id.text_view_rank);
            textViewRank.setText(String.valueOf(rank).concat("位"));
            textViewRank.setVisibility(parkingData.getPriceState() != 0 ? View.INVISIBLE : View.VISIBLE);
            TextView textViewFee = findViewById(R.id.text_view_fee);
            // The price gap string is wrapped as, for example, "120" becoming "(+120円)".
            textViewFee.setText("(+".concat(parkingData.getPriceGap().concat("円)")));
            textViewFee.setVisibility(parkingData.getPriceState() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
        TextView textViewRegularCharge = findViewById(R.id.text_view_regular_charge);
        LinearLayout layoutRegularPrice = findViewById(R.id.layout_regular_price);
        // The regular price and discount text appear only for a spot outside category 1, with
        // priceState 0 and a regular price that passes isSelectableIndex.
        if (parkingData.getCategory() == 1 || parkingData.getPriceState() != 0
                || !AppState.isSelectableIndex(parkingData.getRegularPrice())) {
            textViewRegularCharge.setVisibility(View.GONE);
            layoutRegularPrice.setVisibility(View.GONE);
        } else {
            textViewRegularCharge.setVisibility(View.VISIBLE);
            textViewRegularCharge.setText("通常価格".concat(String.valueOf(parkingData.getRegularPrice())).concat("円"));
            layoutRegularPrice.setVisibility(View.VISIBLE);
            TextView textViewRegularPrice = findViewById(R.id.text_view_regular_price);
            textViewRegularPrice.setText(parkingData.getDiscountShortText());
        }
        TextView textViewCharge = findViewById(R.id.text_view_charge);
        // Category 1 shows charge_now_text in red, a non-zero priceState shows the reservation
        // label in red, and otherwise the price in 円 is shown, in the discount color when a
        // regular price is selectable.
        if (parkingData.getCategory() == 1) {
            textViewCharge.setText(getString(R.string.charge_now_text));
            textViewCharge.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        } else if (parkingData.getPriceState() != 0) {
            textViewCharge.setText(getString(SpotValidator.getReservationLabelRes(parkingData.getReservation())));
            textViewCharge.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        } else {
            textViewCharge.setText(String.valueOf(price).concat("円"));
            textViewCharge.setTextColor(ContextCompat.getColor(
                    this, AppState.isSelectableIndex(parkingData.getRegularPrice()) ? R.color.colorDiscountPrice : R.color.colorBlack));
        }
        // Start and end date and time are joined with a space before parsing; formatDateAndTime's
        // first two elements are shown as date and time.
        String startDateTimeStr = LocationData.getStartDate() + " " + LocationData.getStartTime();
        String destinationStr = LocationData.getEndDate() + " " + LocationData.getEndTime();
        String startDate[] = DateUtils.formatDateAndTime(DateUtils.parseDateTime(startDateTimeStr), 1);
        String destinationDate[] = DateUtils.formatDateAndTime(DateUtils.parseDateTime(destinationStr), 1);
        ((TextView) findViewById(R.id.text_view_appoint_time)).setText(startDate[0].concat(" ").concat(startDate[1])); //入庫時間
        ((TextView) findViewById(R.id.text_view_application_time)).setText(DateUtils.formatDuration(LocationData.getDuration())); //駐車時間
        ((TextView) findViewById(R.id.text_view_expect_time)).setText(destinationDate[0].concat(" ").concat(destinationDate[1])); //出庫時間
        ((TextView) findViewById(R.id.text_view_distance)).setText(RankCalculator.formatDistance(parkingData.getDistance())); //距離
        // Shown only when RankCalculator accepts the full status. Values 0, 1 and 2 choose green,
        // yellow and red backgrounds with matching strings, and any other value leaves the status
        // view as laid out.
        if (RankCalculator.hasFullStatus(parkingData.getFullStatus())) {
            findViewById(R.id.layout_parking_full_flg).setVisibility(View.VISIBLE);
            TextView textStart = findViewById(R.id.text_view_full_status_start_time);
            TextView textEnd = findViewById(R.id.text_view_full_status_current_time);
            String updateStatus[] = parseDateTime(parkingData.getFvLast());
            // A time in another format gives no parts and leaves the layout's texts.
            if (updateStatus.length == 2) {
                textStart.setText(updateStatus[0]);
                textEnd.setText(updateStatus[1].concat(" 現在"));
            }
            TextView textStatus = findViewById(R.id.text_view_full_status);
            switch (parkingData.getFullStatus()) {
                case 0:
                    textStatus.setBackgroundResource(R.drawable.corner_circle_green);
                    textStatus.setText(getString(R.string.parking_full_status_yes));
                    break;
                case 1:
                    textStatus.setBackgroundResource(R.drawable.corner_circle_yellow);
                    textStatus.setText(getString(R.string.parking_full_status_probably));
                    break;
                case 2:
                    textStatus.setBackgroundResource(R.drawable.corner_circle_red);
                    textStatus.setText(getString(R.string.parking_full_status_no));
                    break;
            }
        } else {
            findViewById(R.id.layout_parking_full_flg).setVisibility(View.GONE);
        }
        TextView textViewName = findViewById(R.id.text_view_name);
        textViewName.setText(parkingData.getName());
        textViewName.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        // Only the name view gets a long-click listener; onLongClick copies the name.
        textViewName.setOnLongClickListener(this);
        TextView textViewParkingAddress = findViewById(R.id.text_view_parking_address);
        textViewParkingAddress.setText(parkingData.getOpenHours());
        // The view named for the address shows getOpenHours. For a reservable spot of the provider
        // matched by name, the text stays as it is with no color change. Other reservable spots
        // show a hint when the text is empty and turn black otherwise, unless the text equals that
        // hint. Non-reservable spots always show black text.
        if (SpotValidator.isReservable(parkingData)) {
            String address = parkingData.getOpenHours();
            if (!parkingData.getReservationProvider().equals("akippa")) {
                if(parkingData.getOpenHours().equals("")) address = getString(R.string.hint_none_address);
                else if (parkingData.getOpenHours().equals("24時間")) {
                    textViewParkingAddress.setTextColor(
                            ContextCompat.getColor(this, R.color.colorBlack));
                } else if (!parkingData.getOpenHours().equals(getString(R.string.hint_none_address))) {
                    textViewParkingAddress.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            }
            textViewParkingAddress.setText(address);
        } else {
            textViewParkingAddress.setText(parkingData.getOpenHours());
            textViewParkingAddress.setTextColor(
                    ContextCompat.getColor(this, R.color.colorBlack));
        }
        TextView textViewInquiryLabel = findViewById(R.id.text_view_inquiry_label);
        TextView textViewInquiry = findViewById(R.id.text_view_inquiry);
        // Reservable spots show fixed hint strings here, with a separate one for the named
        // provider; other spots show getAddress under the inquiry label.
        if (SpotValidator.isReservable(parkingData)) {
            textViewInquiryLabel.setText(getString(R.string.hint_none_inquiry_label));
            textViewInquiry.setText(getString(
                    parkingData.getReservationProvider().equals("akippa") ? R.string.hint_none_inquiry_for_akippa : R.string.hint_none_inquiry));
        } else {
            textViewInquiryLabel.setText(getString(R.string.inquiry_label_text));
            textViewInquiry.setText(parkingData.getAddress());
            textViewInquiry.setTextColor(
                    ContextCompat.getColor(this, R.color.colorBlack));
        }
        TextView textViewNote = findViewById(R.id.text_view_note);
        String note = "";

        // Reservable spots show the provider-specific note, a hint when the note is empty, or the
        // note itself in black; other spots show the raw note in black.
        if (SpotValidator.isReservable(parkingData)) {
            if (parkingData.getReservationProvider().equals("akippa"))
                note = getString(R.string.hint_note_for_akippa);
            else if(parkingData.getNote().equals("")) note = getString(R.string.hint_none_note);
            else {
                note = parkingData.getNote();
                textViewNote.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
            }
            textViewNote.setText(note);
        } else {
            textViewNote.setText(parkingData.getNote());

            textViewNote.setTextColor(
                    ContextCompat.getColor(this, R.color.colorBlack));
        }
        RelativeLayout couponLayout = findViewById(R.id.layout_coupon);
        // The coupon block uses the same test as the search layouts below: a selectable regular
        // price and a non-empty discount code. Only then is the copy button wired.
        if (AppState.isSelectableIndex(parkingData.getRegularPrice())
                && !parkingData.getDiscountCode().equals("")) {
            couponLayout.setVisibility(View.VISIBLE);
            TextView textViewCoupon = findViewById(R.id.text_view_coupon);
            textViewCoupon.setText(parkingData.getDiscountStr());
            TextView textViewPrivateText = findViewById(R.id.private_text_view);
            textViewPrivateText.setText(parkingData.getDiscountCode());
            findViewById(R.id.button_private_text_copy).setOnClickListener(this);
        } else {
            couponLayout.setVisibility(View.GONE);
        }
        FrameLayout layoutSearch = findViewById(R.id.search_layout);
        FrameLayout layoutSearchCopy = findViewById(R.id.search_copy_layout);
        LinearLayout layoutHintAd = findViewById(R.id.hint_ad_layout);
        // Reservable spots with a coupon use the search-and-copy layout and hide the ad hint.
        // Those without a coupon use the plain search layout with the ad hint. Non-reservable
        // spots show only the ad hint. Both search layouts hold a view with id search_button, so
        // onClick and onTouch handle either one the same way.
        if (SpotValidator.isReservable(parkingData)) {
            if (AppState.isSelectableIndex(parkingData.getRegularPrice())
                    && !parkingData.getDiscountCode().equals("")) {
                layoutSearch.setVisibility(View.GONE);
                layoutSearchCopy.setVisibility(View.VISIBLE);
                layoutHintAd.setVisibility(View.GONE);
                LinearLayout linearLayoutSearch = layoutSearchCopy.findViewById(R.id.search_button);
                linearLayoutSearch.setOnClickListener(this);
                linearLayoutSearch.setOnTouchListener(this);
                ((TextView) layoutSearchCopy.findViewById(R.id.search_text_view_where))
                        .setText(getString(parkingData.getReservationProvider().equals("akippa") ? R.string.search_text_view_where_for_akippa : R.string.search_text_view_where));
                ((TextView) layoutSearchCopy.findViewById(R.id.search_text_view_parking_name))
                        .setText(parkingData.getReservationProvider().concat(getString(parkingData.getReservationProvider().equals("akippa") ? R.string.search_text_view_parking_name_for_akippa : R.string.search_text_view_parking_name_for_sp2)));
            } else {
                layoutSearch.setVisibility(View.VISIBLE);
                layoutSearchCopy.setVisibility(View.GONE);
                layoutHintAd.setVisibility(View.VISIBLE);
                LinearLayout linearLayoutSearch = layoutSearch.findViewById(R.id.search_button);
                linearLayoutSearch.setOnClickListener(this);
                linearLayoutSearch.setOnTouchListener(this);
                ((TextView) layoutSearch.findViewById(R.id.search_text_view_where))
                        .setText(getString(parkingData.getReservationProvider().equals("akippa") ? R.string.search_text_view_where_for_akippa : R.string.search_text_view_where));
                ((TextView) layoutSearch.findViewById(R.id.search_text_view_parking_name))
                        .setText(parkingData.getReservationProvider().concat(getString(parkingData.getReservationProvider().equals("akippa") ? R.string.search_text_view_parking_name_for_akippa : R.string.search_text_view_parking_name_for_sp2)));
            }
        } else {
            layoutHintAd.setVisibility(View.VISIBLE);
            layoutSearch.setVisibility(View.GONE);
            layoutSearchCopy.setVisibility(View.GONE);
        }
        // Both views are looked up before loadStreetView, which reads their visibility at once and
        // whose callbacks later toggle them.
        streetViewButton = findViewById(R.id.street_view_button);
        streetViewButton.setOnClickListener(this);
        loadingIndicator = findViewById(R.id.loading_progress);
        loadStreetView();
        mapTypeButton = findViewById(R.id.map_switch_button);
        mapTypeButton.setOnClickListener(this);
        findViewById(R.id.call_button).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
        LinearLayout moreButtonView = findViewById(R.id.more_button);
        moreButtonView.setOnClickListener(this);
        // The update-request button is shown only when UpdateRequestChecker accepts the spot's
        // reservable flag and source.
        int moreViewVisibility = UpdateRequestChecker.isAvailable(SpotValidator.isReservable(parkingData),
                parkingData.getSource()) ?
                View.VISIBLE : View.GONE;
        moreButtonView.setVisibility(moreViewVisibility);
    }

    /**
     * A no-argument Handler binds to the looper of the calling thread, here the main thread that
     * delivers touch events, so the delayed runnable runs on the UI thread.
     */
    private void initLongPressHandler() {
        touchHandler = new Handler();
        longPressRunnable = () -> {
            searchAndTrack();
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        // The single click dispatcher for every view that bindViews and setupToolbar register,
        // told apart by view id.
        switch (view.getId()) {
            case R.id.text_view_more:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(dialogTitle)
                        .setNeutralButton(R.string.ok, (dialog, which) -> dismissDialog(dialog, which))
                        .show();
                break;
            case R.id.map_switch_button:
                MapHelper.toggleMapType(mapTypeButton);
                break;
            case R.id.street_view_button:
                // StreetViewFragmentActivity is started with no extras attached.
                Intent intent = new Intent(this, StreetViewFragmentActivity.class);
                startActivity(intent);
                break;
            case R.id.call_button:
                // The same ChoiceDialog class is opened in mode 1 with the call layout, or in mode
                // 2 with the update-request layout below.
                DialogUtils.ChoiceDialog dialog = DialogUtils.ChoiceDialog.newInstance(
                        this, parkingData, 1, R.layout.fragment_dialog_call
                );
                dialog.show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.more_button:
                DialogUtils.ChoiceDialog dialogChoices = DialogUtils.ChoiceDialog.newInstance(
                        this, parkingData, 2, R.layout.fragment_dialog_update_request);
                dialogChoices.show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.share_button:
                shareParkingInfo();
                break;
            case R.id.search_button:
                // A plain tap passes debug flag 0; the three-second hold reaches the same two
                // steps through searchAndTrack with flag 1.
                openSearchPage(0);
                logViewItem();
                break;
            case R.id.button_private_text_copy:
                copyToClipboard(parkingData.getDiscountCode());
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Restores slots 0 and 1 always, and 2 and 3 only when AppState's spot index is 1, the same
     * rule onSaveInstanceState uses, so the two must change together. Android calls this between
     * onStart and onResume, so the static data is back before loadParkingData reads it. A selected
     * index of -1 means no spot to show, and the activity finishes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle instanceState) {
        super.onRestoreInstanceState(instanceState);
        logDebug("==== onRestoreInstanceState ===");
        BundleState.restoreState(instanceState, 0);
        BundleState.restoreState(instanceState, 1);
        if (AppState.getSpotIndex() == 1) {
            BundleState.restoreState(instanceState, 2);
            BundleState.restoreState(instanceState, 3);
        }
        if (RankCalculator.getSelectedIndex() == -1)
            finish();
        logDebug("onRestoreInstanceState OK");
    }

    /**
     * loadParkingData must run first, since bindViews and setupToolbar both read parkingData.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadParkingData();
        logDebug("onResume-1");
        bindViews();
        logDebug("onResume-2");
        setupToolbar();
        Analytics.getInstance(this).sendScreenView(R.string.share_statue, "InfoActivity");
        // adController is created in onCreate through initMap, so it already exists when the
        // resume, pause and destroy calls reach it.
        adController.onAttach(this);
        // MapHelper holds one map; a post screen may have pointed it at its own meanwhile.
        if (googleMap != null) MapHelper.configureMap(this, googleMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adController.onResume();
    }

    /**
     * Writes the same slots that onRestoreInstanceState reads back, under the same spot-index
     * rule.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logDebug("==== onSaveInstanceState ===");
        BundleState.saveState(outState, 0);
        BundleState.saveState(outState, 1);
        if(AppState.getSpotIndex() == 1) {
            BundleState.saveState(outState, 2);
            BundleState.saveState(outState, 3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adController.destroy();
    }

    /**
     * The map is kept for reconfiguration on later resumes, and the spot is passed to
     * MapHelper.showLocationMarker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        MapHelper.configureMap(this, googleMap);
        MapHelper.showLocationMarker(parkingData);
    }

    /**
     * Times a three-second hold on the search button. ACTION_DOWN makes a fresh handler and
     * runnable and schedules it, and ACTION_UP or ACTION_CANCEL cancels it, so releasing sooner
     * runs nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            initLongPressHandler();
            touchHandler.postDelayed(longPressRunnable, 3000);
        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
            touchHandler.removeCallbacks(longPressRunnable);

        } else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            touchHandler.removeCallbacks(longPressRunnable);
        }
        // Returning false leaves the event to the view's own handling, so a tap still reaches
        // onClick.
        return false;
    }

    /**
     * Only the name view is registered here. Returning true marks the long press as handled.
     */
    @Override
    public boolean onLongClick(View view) {
        if(view.getId() == R.id.text_view_name) copyToClipboard(parkingData.getName());
        return true;
    }
}
