/*
 * Holds app-wide UI state in static fields that every caller shares: the navigation, map-ready and
 * selectable flags, the selected spot index and the default map position. It also has a helper
 * that opens the information screen. Nothing here resets these values. They last for the life of
 * the process and stay until a setter overwrites them.
 */
package app.utils;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.landevex.android.information.InformationActivity;

public abstract class AppState {
    /**
     * 現在ナビゲーション中か否か
     */
    private static boolean navigating = false;
    /**
     * 地図反映済み確認フラグ
     */
    private static boolean mapReady = false;
    /**
     * 選択可能状態
     */
    private static boolean selectable = false;
    /**
     * スポットの選択状態
     */
    private static int spotIndex;
    /**
     * Default Position On GoogleMap
     */
    private static LatLng defaultLocation = null;

    /**
     * Default Position On GoogleMap Getter
     * @return LatLng
     */
    public static LatLng getDefaultLocation() {
        // The fallback position is created on first read, so a read after setDefaultLocation(null)
        // brings back these same coordinates.
        if (defaultLocation == null) defaultLocation = new LatLng(
                35.681382,
                139.766084
        );
        return AppState.defaultLocation;
    }

    /**
     * setter
     * @param latlng
     */
    public static void setDefaultLocation(LatLng latlng) {
        AppState.defaultLocation = latlng;
        return;
    }

    /**
     * 地図上で選択されているスポットインデックス取得
     * @return スポットインデックス
     */
    public static int getSpotIndex() {
        return AppState.spotIndex;
    }

    /**
     * Show Information
     * @param c コンテキスト
     * @param param インテントに渡す値
     */
    public static void openInformation(Context c, int param) {
        Intent intent = new Intent(c, InformationActivity.class);
        // The int goes under the key key_intent_information, and the receiving activity must read
        // that exact key.
        intent.putExtra("key_intent_information", param);
        c.startActivity(intent);
    }


    public static boolean isSelectable() {
        return AppState.selectable;
    }

    public static boolean isSelectableIndex(int idx) {
        // An index counts as selectable only when the flag is on and the index is non-negative.
        // For example, -1 is rejected even while selectable is true.
        return AppState.isSelectable() && (idx >= 0);
    }
    public static boolean isNavigating() {
        return AppState.navigating;
    }

    public static void setSelectable(boolean flg) {
        AppState.selectable = flg;
    }

    public static void setNavigating(boolean flg) {
        AppState.navigating = flg;
    }

    public static void setMapReady(boolean flg) {
        AppState.mapReady = flg;
    }

    public static void setSpotIndex(int idxSpot) {
        AppState.spotIndex = idxSpot;
    }

}
