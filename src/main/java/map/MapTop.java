/*
 * Keeps one GoogleMap and its markers in static state so the whole app can share them. init sets
 * up the map UI and style. refreshMap then either draws a search-point marker plus one marker per
 * parking spot from LocationData, or wipes everything. Each parking marker stores its list
 * position in its snippet as "&index=N&color=C". getMarkerIndex reads that back, which links
 * marker taps and the selection held by RankCalculator. init must run before setListeners,
 * refreshMap or any camera move, because these use map and context without checking them first.
 * Camera failures show an error dialog with a numeric code and are reported through DialogHelper.
 */
package map;

import app.utils.AppState;
import app.utils.DialogHelper;
import app.utils.DialogUtils;
import app.utils.RegexUtils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.landevex.android.R;
import com.landevex.android.detail.InfoActivity;

import effects.MapSelector;
import model.LocationData;
import model.ParkingSpot;
import rank.RankCalculator;

import java.util.ArrayList;
import java.util.List;

abstract public class MapTop {

    /**
     * Set only by init; most methods below call it without a null check.
     */
    private static GoogleMap map;
    private static UiSettings uiSettings;
    /**
     * Raw list of every marker this class adds, including the search marker after a refresh; loops
     * cast each element to Marker.
     */
    private static ArrayList markers;
    /**
     * Kept separately so a tap on its info window is ignored and it can be removed on its own.
     */
    private static Marker searchMarker;
    /**
     * Two-element [latitude, longitude] array; setCameraCenter stores the caller's array reference
     * as it is.
     */
    private static double[] cameraCenter;
    private static float lastZoom;
    private static Context context;
    /**
     * Used by onInfoWindowClick to open InfoActivity.
     */
    private static ActivityResultLauncher<Intent> infoLauncher;

    //地図マーカー削除
    public static void clearMarkers() {
        // The list exists only after initMarkers or addParkingMarkers has run.
        if (markers != null) {
            // remove() takes each marker off the map, then clear() empties the list, so the map
            // and the list stay in step.
            for (Marker marker : (ArrayList<Marker>) markers) {
                marker.remove();
            }
            markers.clear();
        }
    }

    public static void initMarkers() {
        if (markers != null) markers = null;
        // Markers still on the map are not removed here; clearMarkers does that.
        markers = new ArrayList<>();
    }

    /*============== マーカー情報ウィンドウ表示 ====================================================*/
    public static void showSelectedInfo() {
        // -1 means nothing is selected.
        if (RankCalculator.getSelectedIndex() == -1) return;
        if (markers == null) return;
        for (int i = 0; i < markers.size(); i++) {
            // Matches the selection against the index parsed from each marker's snippet; the
            // search marker parses to -1, and only the first match opens its window.
            if (RankCalculator.getSelectedIndex() == getMarkerIndex(((Marker) markers.get(i)))) {
                ((Marker) markers.get(i)).showInfoWindow();
                break;
            }
        }
    }

    public static void setListeners(View view) {
        // Returning false from the marker handler keeps the map's default tap behaviour as well as
        // the explicit showInfoWindow.
        map.setOnMarkerClickListener(marker -> onMarkerClick(marker));
        map.setOnInfoWindowClickListener(marker -> onInfoWindowClick(marker));
    }

    /*========= MapTopメイン初期化設定 ================================================================*/
    public static void init(Context cntx, GoogleMap mapObj, boolean zoomControlsEnabled, ActivityResultLauncher<Intent> launcher) {
        // Must be a FragmentActivity, because the camera error handlers cast it to show their
        // dialogs.
        context = cntx;
        map = mapObj;
        infoLauncher = launcher;
        uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(zoomControlsEnabled);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);//遷移ボタン
        uiSettings.setTiltGesturesEnabled(false);
        map.setIndoorEnabled(false);
        // Map styling comes from JSON stored as a string resource.
        map.setMapStyle(new MapStyleOptions(cntx.getResources().getString(R.string.style_json)));
    }

    /*============= カメラ中心点設定 =========================================================*/
    public static void saveCameraCenter() {
        // The array is replaced before the null check, so with no map the saved center becomes [0,
        // 0].
        cameraCenter = new double[]{0, 0};
        if ( map == null) return;
        cameraCenter[0] = map.getCameraPosition().target.latitude;
        cameraCenter[1] = map.getCameraPosition().target.longitude;
    }

    public static void setCameraCenter(double[] coord) {
        cameraCenter = coord;
    }

    /*============= 駐車場ごとのカーソルを表示 ===============================================*/
    public static void refreshMap(View view) {
        //再表示
        if (AppState.getSpotIndex() == 1) {
            // Spot index 1 draws the markers: the search marker first, then the parking markers.
            // The info window adapter is rebuilt with the current view on every redraw.
            addSearchMarker();
            addParkingMarkers();
            map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(context, view));
        }
        //クリア
        else {
            // map.clear() already drops every marker from the map. The remove calls that follow
            // act on those stale handles, and initMarkers then starts a fresh empty list.
            map.clear();
            removeSearchMarker();
            clearMarkers();
            initMarkers();
        }
    }

    /*========= ランク・空き状況に応じたマーカー画像を指定する =================================================*/
    private static boolean setMarkerIcon(boolean reserved, int vacancy, int rank, float anchorU, float anchorV, MapSettings mapSettings) {
        // Anchors are written even when false is returned; callers then overwrite them with their
        // fallback values.
        mapSettings.setAnchorU(anchorU);
        mapSettings.setAnchorV(anchorV);
        if (rank > 0 && rank <= 3) {
            // Ranks 1 to 3 build a drawable name and look it up by name. For example, rank 2, not
            // reserved, vacancy 1 gives "mapmarker_r2_congestion_on". A vacancy outside 0..2
            // leaves just "mapmarker_r2", and true is still returned.
            String mapTypeName = "mapmarker_r".concat(String.valueOf(rank));
            if (reserved) mapTypeName = mapTypeName.concat("_rsv_on");
            else switch (vacancy) {
                case 0:
                    mapTypeName = mapTypeName.concat("_empty_on");
                    break;
                case 1:
                    mapTypeName = mapTypeName.concat("_congestion_on");
                    break;
                case 2:
                    mapTypeName = mapTypeName.concat("_full_on");
                    break;
            }
            mapSettings.setIconRes(context.getResources().getIdentifier(mapTypeName, "drawable", context.getPackageName()));
        } else {
            // Other ranks use the generic icons. False is returned only when the spot is not
            // reserved and vacancy is not 0, 1 or 2.
            if (reserved) mapSettings.setIconRes(R.drawable.mapmarker_rsv);
            else switch (vacancy) {
                case 0:
                    mapSettings.setIconRes(R.drawable.mapmarker_empty);
                    break;
                case 1:
                    mapSettings.setIconRes(R.drawable.mapmarker_congestion);
                    break;
                case 2:
                    mapSettings.setIconRes(R.drawable.mapmarker_full);
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /*===============選択駐車場lat/lon移動=========================================================*/
    public static void moveToSelected() {
        if (markers == null) return;
        if (RankCalculator.getSelectedIndex() == -1) return;
        // Stays -1 when no marker carries the selected index, so the camera is left alone.
        int selectedMarker = -1;
        for (int i = 0; i < markers.size(); i++) {
            if (RankCalculator.getSelectedIndex() == getMarkerIndex(((Marker) markers.get(i)))) {
                selectedMarker = i;
                break;
            }
        }
        if (selectedMarker != -1)
            MapSelector.focusMarker(((Marker) markers.get(selectedMarker)));
    }

    public static void setLastZoom(float zoomLevel) {
        lastZoom = zoomLevel;
    }

    private static void addSearchMarker() {
        // Placed at LocationData's current point. Rank -200 picks the search icon at zIndex 0. The
        // title "検索地点" is the marker that skips the snippet and makes getMarkerIndex return -1.
        searchMarker = createMarker(
                new LatLng(LocationData.getLatitude(), LocationData.getLongitude()),
                "0",
                0,
                "検索地点",
                -200,
                false,
                99,
                false);
        addMarker(searchMarker);
    }

    /*========= 駐車場マーカーを設定 =====================================================*/
    private static void addParkingMarkers() {
        // Ensures the list exists, so that new markers are tracked for later clearing and lookup.
        if (markers == null) initMarkers();
        List<LatLng> latLngs = new ArrayList<>();
        // Position i in this list becomes the marker's "&index=" value, which the RankCalculator
        // selection refers to.
        ArrayList<ParkingSpot> markerList = LocationData.getParkings();
        for (int i = 0; i < markerList.size(); i++) {
            String[] markerTexts = buildMarkerTexts( markerList.get(i) );
            // Category above zero forces rank -100 (the arrived icon). Otherwise the rank string
            // is parsed, and a null rank becomes 0, which falls to the default icon case. A
            // non-numeric rank throws NumberFormatException, which is not caught here.
            int iconRank = (markerList.get(i).getCategory()) > 0 ?
                    -100 : (markerList.get(i).getRank() == null ? 0 :
                    Integer.parseInt(markerList.get(i).getRank()));
            Marker marker = createMarker(
                    new LatLng(markerList.get(i).getLatitude(), markerList.get(i).getLongitude()),
                    markerTexts[1],
                    i,
                    markerTexts[0],
                    iconRank,
                    markerTexts[2].equals("true"),
                    markerList.get(i).getFullStatus(),
                    AppState.isSelectableIndex(markerList.get(i).getRegularPrice())
            );
            addMarker(marker);
            latLngs.add(new LatLng(markerList.get(i).getLatitude(), markerList.get(i).getLongitude()));
        }
    }

    private static void addMarker(Marker marker) {
        // A null marker is skipped. With no list, a marker is still on the map but is not tracked.
        if (marker == null) return;
        if (markers != null) markers.add(marker);
    }

    private static void moveCamera(CameraUpdate update, int animation) {
        // 1 animates, 2 jumps, and any other value leaves the camera where it is.
        if (animation == 1) map.animateCamera(update);
        else if (animation == 2) map.moveCamera(update);
    }

    public static void moveCameraTo(
            double latitude,
            double longitude,
            float zoom,
            float bea,
            float tilt,
            int animation) {
        LatLng location = new LatLng(latitude, longitude);
        // Converts the raw coordinates to a LatLng and uses the same path as moveCameraToLatLng.
        changeCameraPosition(location, zoom, bea, tilt, animation);
    }

    public static void moveCameraToLatLng(LatLng location, float zoom, float bea, float tilt, int animation) {
        changeCameraPosition(location, zoom, bea, tilt, animation);
    }

    private static void changeCameraPosition(
            LatLng location,
            float zoom,
            float bea,
            float tilt,
            int animation) {
        try {
            // A new builder is not seeded from the current camera, so any field left unset is not
            // carried over from the present view.
            CameraPosition.Builder camera = new CameraPosition.Builder();
            camera.target(location);
            // -1 is the "leave unset" marker for zoom, bearing and tilt.
            if ( zoom != -1 ) camera.zoom(zoom);
            if ( bea != -1 ) camera.bearing(bea);
            if ( tilt != -1 ) camera.tilt(tilt);
            moveCamera(CameraUpdateFactory.newCameraPosition(camera.build()), animation);
        } catch (NullPointerException e) {
            DialogUtils.MessageDialog.newInstance(
                    context,
                    R.string.dialog_title_err,
                    context.getString(R.string.dialog_msg_err)
                            .concat(context.getString(R.string.dialog_msg_report))
                            .concat("\n[602]"),
                    false)
                    .show( ((FragmentActivity) context).getSupportFragmentManager(),"dialog");
            DialogHelper.reportError("MapTop", "changeCameraPositionCore()",
                    "",
                    "Cameraの視点変更でエラー[602]",
                    e.getMessage());
        } catch (RuntimeException e) {
            DialogUtils.MessageDialog.newInstance(
                    context,
                    R.string.dialog_title_err,
                    context.getString(R.string.dialog_msg_err)
                            .concat(context.getString(R.string.dialog_msg_report))
                            .concat("\n[604]"),
                    false)
                    .show( ((FragmentActivity) context).getSupportFragmentManager(),"dialog");
            DialogHelper.reportError("MapTop", "changeCameraPositionCore()",
                    "",
                    "Cameraの視点変更でエラー[604]",
                    e.getMessage());
        }
    }

    public static void hideInfoWindows() {
        if (markers != null)
            for (Marker marker : (ArrayList<Marker>) markers) {
                marker.hideInfoWindow();
            }
    }

    private static Marker createMarker(
            LatLng coord,
            String snippetStr,
            int index,
            String titleStr,
            int rank,
            boolean reserved,
            int vacancy,
            boolean mallShop
    ) {
        // Higher zIndex draws on top: rank 1 90, rank 2 80, rank 3 70, rank 4 60, other ranks 50,
        // arrived 10, search 0.
        int zIndex;
        MapSettings mapSettings = new MapSettings();
        switch (rank) {
            // Arrived spots bypass setMarkerIcon. Reserved ones use a different icon and anchor,
            // because their artwork points from a different spot.
            case -100:
                if (reserved) {
                    mapSettings.setIconRes(R.drawable.mapmarker_rsv_arrived);
                    mapSettings.setAnchorU(0.35f);
                    // Anchors are fractions of the icon size, so (0.35, 0.9) puts the map point
                    // near the bottom, left of center.
                    mapSettings.setAnchorV(0.9f);
                } else {
                    mapSettings.setIconRes(R.drawable.mapmarker_arrived);
                    mapSettings.setAnchorU(0.5f);
                    mapSettings.setAnchorV(0.87f);
                }
                zIndex = 10;
                break;
            case -200://検索地点
                mapSettings.setIconRes(R.drawable.mapmarker_search);
                mapSettings.setAnchorU(0.5f);
                mapSettings.setAnchorV(0.5f);
                zIndex = 0;
                break;
            case 1:
                if (!setMarkerIcon(reserved, vacancy, rank, 0.47f, 0.92f, mapSettings)) {
                    mapSettings.setIconRes(R.drawable.mapmarker_incineration);
                    mapSettings.setAnchorU(0.5f);
                    mapSettings.setAnchorV(0.91f);
                }
                zIndex = 90;
                break;
            case 2:
                if (!setMarkerIcon(reserved, vacancy, rank, 0.4f, 0.92f, mapSettings)) {
                    mapSettings.setIconRes(R.drawable.mapmarker_cashless);
                    mapSettings.setAnchorU(0.5f);
                    mapSettings.setAnchorV(0.89f);
                }
                zIndex = 80;
                break;
            case 3:
                if (!setMarkerIcon(reserved, vacancy, rank, 0.4f, 0.92f, mapSettings)) {
                    mapSettings.setIconRes(R.drawable.mapmarker_quasi_cashless);
                    mapSettings.setAnchorU(0.5f);
                    mapSettings.setAnchorV(0.89f);
                }
                zIndex = 70;
                break;
            // For rank 4 and the default case, the fallback icon applies only when the spot is not
            // reserved and vacancy is outside 0..2.
            case 4:
                if (!setMarkerIcon(reserved, vacancy, rank, 0.4f, 0.92f, mapSettings)) {
                    mapSettings.setIconRes(R.drawable.mapmarker_shopping);
                    mapSettings.setAnchorU(0.5f);
                    mapSettings.setAnchorV(0.89f);
                }
                zIndex = 60;
                break;
            default:
                if (!setMarkerIcon(reserved, vacancy, rank, 0.35f, 0.9f, mapSettings)) {
                    mapSettings.setIconRes(R.drawable.mapmarker_entrance);
                    mapSettings.setAnchorU(0.5f);
                    mapSettings.setAnchorV(0.87f);
                }
                zIndex = 50;
                break;
        }

        // Color code placed into the snippet: 3 for arrived, 2 for mall shop, 1 for rank one, 0
        // otherwise. The checks run in that order, so an arrived spot that is also a mall shop
        // gets 3.
        int color = 0;
        if ( rank == -100 ) color = 3;
        else if ( mallShop ) color = 2;
        else if ( rank == 1 ) color = 1;

        // The resource id chosen above is turned into a bitmap descriptor for the marker icon.
        return addMarkerToMap(coord, snippetStr, index, titleStr, BitmapDescriptorFactory.fromResource(mapSettings.getIconRes()),
                mapSettings.getAnchorU(), mapSettings.getAnchorV(), zIndex, color );
    }

    private static Marker addMarkerToMap(
            LatLng coord,
            String snippetStr,
            int index,
            String titleStr,
            BitmapDescriptor bitmap,
            float x,
            float y,
            int zIndex,
            int color
    ) {
        MarkerOptions options = new MarkerOptions();
        options.position(coord);
        options.title(titleStr);
        // The search marker gets no snippet. For others, snippet "3位 500円" with index 7 and color
        // 1 becomes "3位 500円&index=7&color=1". The trailing "&color" supplies the closing '&' that
        // getMarkerIndex's pattern needs.
        if ( !titleStr.equals("検索地点") )
            options.snippet(
                    snippetStr.concat("&index=")
                              .concat(String.valueOf(index))
                              .concat("&color=")
                              .concat(String.valueOf(color) )
            );
        options.icon(bitmap);
        options.anchor(x, y);
        options.zIndex(zIndex);
        // The marker the map creates is returned so callers can track it.
        return map.addMarker(options);
    }

    private static boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // False lets the map also run its default handling for the tap.
        return false;
    }

    private static void onInfoWindowClick(Marker marker) {
        // The search marker carries no index, so tapping its window does nothing.
        if (marker.equals(searchMarker)) return;
        int index = getMarkerIndex(marker);
        if ( index > -1 ) {
            // The shared selection is set before InfoActivity is launched.
            RankCalculator.setSelectedIndex(index);
            infoLauncher.launch(new Intent(context, InfoActivity.class));
        }
    }

    /**
     * Widens a range so it is symmetric around the center, using the larger side distance. With
     * center 35.0, max 35.3, min 34.9, maxDiff 0.3 beats 0.1 and gives [35.3, 34.7]. Equal
     * distances take the else branch. The result is [high, low] when max ≥ center ≥ min.
     */
    private static double[] computeCoordRange(double centerCoord, double maxCoord, double minCoord) {
        double[] coordinates = new double[2];
        double maxDiff = Math.abs(maxCoord - centerCoord);
        double minDiff = Math.abs(minCoord - centerCoord);
        if (maxDiff > minDiff) {
            coordinates[0] = maxCoord;
            coordinates[1] = centerCoord - maxDiff;
        } else {
            coordinates[0] = centerCoord + minDiff;
            coordinates[1] = minCoord;
        }
        return coordinates;
    }

    /*============ 地図表示範囲設定 ========================*/
    public static void fitMapBounds(double centerLat, double centerLon, double maxLat, double minLat, double maxLon, double minLon, int animation) {
        double[] coordLat, coordLon;
        // Latitude and longitude are widened independently, so the center stays in the middle.
        // Element 0 forms the north-east corner and element 1 the south-west corner.
        coordLat = computeCoordRange(centerLat, maxLat, minLat);
        coordLon = computeCoordRange(centerLon, maxLon, minLon);
        moveCameraToBounds(new LatLng(coordLat[0], coordLon[0]),
                new LatLng(coordLat[1], coordLon[1]),
                animation);
    }

    private static void moveCameraToBounds(LatLng NELatLng, LatLng SWLatLng, int animation) {
        try {
            // LatLngBounds takes the south-west corner first.
            LatLngBounds bounds = new LatLngBounds(SWLatLng, NELatLng);
            // Adds 200 pixels of padding around the bounds. A map view too small for that padding
            // throws a RuntimeException, handled below.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 200);
            moveCamera(cameraUpdate, animation);
        } catch (NullPointerException e) {
            DialogUtils.MessageDialog.newInstance(
                    context,
                    R.string.dialog_title_err,
                    context.getString(R.string.dialog_msg_err)
                            .concat(context.getString(R.string.dialog_msg_report))
                            .concat("\n[603]"),
                    false)
                    .show( ((FragmentActivity) context).getSupportFragmentManager(),"dialog");
            // The 603 code marks a NullPointerException here; other runtime failures get 605 after
            // the small-view check.
            DialogHelper.reportError("MapTop", "getLatLngSpan()",
                    "",
                    "パーミッションやAPI周りでエラー[603]",
                    e.getMessage());
        } catch (RuntimeException e) {
            // When the message contains the too-small-view text, the move is dropped silently with
            // no dialog or report.
            String errDetail = RegexUtils.extractMatch(e.getMessage(), "(View size is too small after padding is applied)", false);
            if (!errDetail.equals("")) return;
            DialogUtils.MessageDialog.newInstance(
                    context,
                    R.string.dialog_title_err,
                    context.getString(R.string.dialog_msg_err)
                            .concat(context.getString(R.string.dialog_msg_report))
                            .concat("\n[605]"),
                    false)
                    .show( ((FragmentActivity) context).getSupportFragmentManager(),"dialog");
            DialogHelper.reportError("MapTop", "getLatLngSpan()",
                    "",
                    "Cameraの視点変更でエラー[605]",
                    e.getMessage());
        }
    }

    public static GoogleMap getMap() {
        return map;
    }

    public static double[] getCameraCenter() {
        return cameraCenter;
    }

    private static int getMarkerIndex(Marker marker) {
        // The search marker's title marks it as having no index.
        String markerTitle = marker.getTitle();
        if (markerTitle.equals("検索地点")) return -1;
        try {
            // Takes the shortest text between "&index=" and the next '&', so "...&index=7&color=1"
            // gives 7. A value that is not a number ends as -1.
            return Integer.parseInt(RegexUtils.extractMatch(marker.getSnippet(), "&index=(.*?)&", false));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns {title, snippet, flag}. The flag is "true" when the spot has a reservation value or
     * priceState is 1, and addParkingMarkers reads it as "reserved".
     */
    private static String[] buildMarkerTexts(ParkingSpot data) {
        String flag = "true", title, snippet;
        if ( data.getPriceState() == 1) {
            // In the free-price branch the title stays empty unless there is a reservation value.
            // The snippet is the free-fee text plus the note in 【】.
            title = data.getReservation().equals("") ? "" : "予約制：".concat(data.getName());
            snippet = context.getString(R.string.fee_free).concat("【" + data.getNote() + "】");
            return new String[]{ title, snippet, "true" };
        } else if ( data.getReservation().equals("") ) {
            title = data.getName();
        } else {
            title = "予約制：".concat(data.getName());
        }
        // A nonzero category shows app text. Otherwise the snippet is rank + "位 " + price + "円",
        // for example "3位 500円", or "0" when the rank is null.
        if (data.getCategory() != 0) snippet = context.getString(R.string.ict_app);
        else snippet = data.getRank() == null ? "0" : data.getRank().concat("位 ").concat(data.getRank() != null ? data.getPrice().concat("円") : "0");
        if ( data.getReservation().equals("") ) flag="false";
        else {
            // With a reservation, "3" switches the text to app, category 5 or "2" switches it to
            // card, and the note is then appended in 【】.
            if (data.getReservation().equals("3")) {
                snippet = context.getString(R.string.ict_app);
            } else if (data.getCategory() == 5 || data.getReservation().equals("2")) {
                snippet = context.getString(R.string.ict_card);
            }
            snippet = snippet.concat("【" + data.getNote() + "】");
        }
        return new String[]{title, snippet, flag};
    }

    public static UiSettings getUiSettings() {
        return uiSettings;
    }

    public static float getZoom() {
        // -1 means no map has been set yet.
        if (map == null) return -1;
        return map.getCameraPosition().zoom;
    }

    public static float getLastZoom() {
        return lastZoom;
    }

    public static boolean hasMarkers() {
        // True only after at least one marker has been tracked since the last clear or init.
        return (markers != null && markers.size() > 0);
    }

    public static void removeSearchMarker() {
        // The field keeps its reference after removal.
        if ( searchMarker != null ) searchMarker.remove();
    }
}
