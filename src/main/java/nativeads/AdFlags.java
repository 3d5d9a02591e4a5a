/*
 * Keeps the ad state for the whole process in static boolean flags, which the other classes in
 * this package set and read. It also works out from them whether an ad may be loaded or shown.
 * Every flag starts false, so canShow and canLoad both return FALSE until the matching setters
 * have been called. canLoad checks three things in a fixed order: the enabled flag, the launch
 * count, then the hidden interval.
 */
package nativeads;

import appinfo.ParkingPrefs;

/**
 * 広告表示状態
 */
public abstract class AdFlags {
    private static boolean fullscreenFlag;
    private static boolean clickedFlag;
    private static boolean visibleFlag;
    private static boolean loadedFlag;
    private static boolean enabledFlag;

    /**
     * 広告を表示可能かを返却します.
     */
    public static Boolean canShow(ParkingPrefs pppPrefs) {
        // Showing needs both the loaded flag and the visible flag. The fullscreen and clicked
        // flags play no part here.
        return getLoadedFlag() && getVisibleFlag() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 広告をロード可能かを返却します.
     */
    public static Boolean canLoad(ParkingPrefs pppPrefs) {

        //広告表示フラグ
        if (!getEnabledFlag()) {
            // When loading is disabled, the method refuses before it reads any preference.
            return Boolean.FALSE;
        }

        //起動回数
        if (pppPrefs.getStartCount() < 4) {
            // Launch counts 0 to 3 refuse. From the fourth launch on, the hidden-interval check
            // decides; for example, a start count of 4 with 0 days returns FALSE and with 1 day
            // returns TRUE.
            return Boolean.FALSE;
        }

        //非表示期間
        return pppPrefs.getHiddenIntervalDays() < 1 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * 広告が全画面表示中か判定します.
     */
    public static boolean getFullscreenFlag() {
        return fullscreenFlag;
    }

    /**
     * 広告がクリック処理中か判定します.
     */
    public static boolean getClickedFlag() {
        return clickedFlag;
    }

    /**
     * 広告が表示条件を満たしているか判定します.
     */
    public static boolean getVisibleFlag() {
        return visibleFlag;
    }

    /**
     * 広告がロード済みか判定します.
     */
    public static boolean getLoadedFlag() {
        return loadedFlag;
    }

    /**
     * 広告のロードが有効か判定します.
     */
    public static boolean getEnabledFlag() {
        return enabledFlag;
    }

    /**
     * 広告の全画面表示状態を設定します.
     */
    public static void setFullscreenFlag(boolean flag) {
        fullscreenFlag = flag;
    }

    /**
     * 広告のクリック状態を設定します.
     */
    public static void setClickedFlag(boolean flag) {
        clickedFlag = flag;
    }

    /**
     * 広告の表示可否状態を設定します.
     */
    public static void setVisibleFlag(boolean flag) {
        visibleFlag = flag;
    }

    /**
     * 広告のロード状態を設定します.
     */
    public static void setLoadedFlag(boolean flag) {
        loadedFlag = flag;
    }

    /**
     * 広告のロード有効状態を設定します.
     */
    public static void setEnabledFlag(boolean flag) {
        enabledFlag = flag;
    }
}
