/*
 * Persists the parking app's UI and map settings in one SharedPreferences file, one key per
 * setting. Each setter opens an editor, writes a single key and calls apply, which updates memory
 * at once and writes to disk in the background, so a following getter already sees the value.
 * Getters supply the default used before any write. loadDeviceId creates a device ID once, stores
 * it and hands it to DeviceInfo, while the floating-ad pair saves a timestamp string and later
 * measures whole days since it.
 */
package appinfo;

import app.utils.DateUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * アプリ用共有設定.
 */

public class ParkingPrefs {
    private SharedPreferences prefs;

    public ParkingPrefs(Context context, int mode) {
        // Every instance opens the same named file, so values set through one instance are seen by
        // the others.
        prefs = context.getSharedPreferences("PrefLandeVex", mode);
    }

    /**
     * Current time as a Date; callers format it with SimpleDateFormat, which applies its own zone,
     * the device default.
     */
    private Date currentTime() {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeZone(DateUtils.TOKYO_ZONE);
        return dateTime.getTime();
    }

    /**
     * 端末IDを日時時分秒3文字ランダムで生成.
     *
     * @return 端末ID
     */
    private String generateDeviceId() {
        // The result is 12 timestamp digits, a literal 'a' and three random letters, 16 characters
        // in all. The 'kk' pattern gives hours 1 to 24, so midnight prints as 24, and the
        // timestamp uses the device's default zone.
        Calendar dateTime = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddkkmmss", Locale.JAPAN);
        // 日時時分秒
        String timestamp = sdf.format(dateTime.getTime());
        // ランダム3文字
        StringBuilder sb = new StringBuilder();
        final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "abcdefghijklmnopqrstuvwxyz";
        // Each of the three letters is drawn uniformly from the 52 upper and lower case ASCII
        // letters.
        for (int i = 0; i < 3; i++) {
            int index = new Random().nextInt(LETTERS.length());
            sb.append(LETTERS.charAt(index));
        }
        return timestamp.concat("a").concat(sb.toString());
    }

    private int readStartCount() {
        return prefs.getInt("start_count", 0);
    }

    public void setPhErrorDialog1(boolean dialog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Dialog_ph_err_1", dialog);
        editor.apply();
    }

    public void setPhErrorDialog2(boolean dialog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Dialog_ph_err_2", dialog);
        editor.apply();
    }

    public void setParkingTime(int time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Parking_Time", time);
        editor.apply();
    }

    /**
     * The double is narrowed to float, which keeps about seven significant digits, so getLat may
     * return a slightly different value than was set.
     */
    public void setLatitude(double lat) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("LAT", (float) lat);
        editor.apply();
    }

    public void setLongitude(double lng) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("LNG", (float) lng);
        editor.apply();
    }

    /**
     * スナックバー(d_street)を表示するか.
     *
     * @param snackbar 有効ならtrue, 無効ならfalse
     */
    public void setSnackbarDStreet(boolean snackbar) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Snackbar_d_street", snackbar);
        editor.apply();
    }

    /**
     * スナックバー(p_map)を表示するか.
     *
     * @param snackbar 有効ならtrue, 無効ならfalse
     */
    public void setSnackbarPMap(boolean snackbar) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Snackbar_p_map", snackbar);
        editor.apply();
    }

    /**
     * スナックバー(p_photo)を表示するか.
     *
     * @param snackbar 有効ならtrue, 無効ならfalse
     */
    public void setSnackbarPPhoto(boolean snackbar) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Snackbar_p_photo", snackbar);
        editor.apply();
    }

    /**
     * Stops counting at 100: once the stored count reaches MAX the method returns without writing,
     * so the value stays in the range 0 to 100.
     */
    public void incrementStartCount() {
        int MAX = 100;
        if (readStartCount() >= MAX) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("start_count", readStartCount() + 1);
        editor.apply();
    }

    public void setZoom(float zoom) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("Zoom", zoom);
        editor.apply();
    }

    public void setZoomBtn(boolean zoomBtn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ZoomBtn", zoomBtn);
        editor.apply();
    }

    public boolean getDialogPInfo() {
        return prefs.getBoolean("Dialog_p_info", true);
    }

    public boolean getFirstStartPost() {
        return prefs.getBoolean("FirstStart_Post", true);
    }

    public int getGuidePostSendButton() {
        return prefs.getInt("Guide_Post_Send_Button", 0);
    }

    public int getGuideToolButton() {
        return prefs.getInt("Guide_Tool_Button", 0);
    }

    /**
     * フローティング広告の非表示開始からの経過日数.
     *
     * @return 経過日数(解析失敗時は-1)
     */
    public int getHiddenIntervalDays() {
        // 2つの日付文字列をDate型に変換して差を取る
        int intervalDays = -1;
        // Formatting and reparsing the current time drops its milliseconds, so both dates have
        // whole-second precision. Both use the same pattern and the default zone, so a zone
        // difference cannot skew the result.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.JAPAN);
            Date currDate = sdf.parse(sdf.format(currentTime()));
            // Without a start saved by saveHiddenIntervalStart, the fixed default string in this
            // line is parsed instead.
            Date saveDate = sdf.parse(prefs.getString("HiddenInterval_Floating_Ads", "20190401000000"));
            //ミリ秒(現在日付 - 保存日付)を「日」に変換
            long diffMillis = currDate.getTime() - saveDate.getTime();
            // 24*60*60*1000 is 86,400,000 and fits in an int; integer division truncates, so 47
            // hours (169,200,000 ms) gives 1 day.
            long millisPerDay = 24 * 60 * 60 * 1000;
            intervalDays = (int) (diffMillis / millisPerDay);
        } catch (ParseException e) {
            // On a parse failure intervalDays keeps its initial -1, which is what the caller
            // receives.
            e.getMessage();
        }
        return intervalDays;
    }

    public int getParkingTime() {
        return prefs.getInt("Parking_Time", 30);
    }

    public double getLat() {
        return prefs.getFloat("LAT", 0.0f);
    }

    public double getLng() {
        return prefs.getFloat("LNG", 0.0f);
    }

    /**
     * スナックバー(d_street)を表示するか.
     *
     * @return 有効ならtrue, 無効ならfalse
     */
    public boolean getSnackbarDStreet() {
        return prefs.getBoolean("Snackbar_d_street", true);
    }

    /**
     * スナックバー(p_map)を表示するか.
     *
     * @return 有効ならtrue, 無効ならfalse
     */
    public boolean getSnackbarPMap() {
        return prefs.getBoolean("Snackbar_p_map", true);
    }

    /**
     * スナックバー(p_photo)を表示するか.
     *
     * @return 有効ならtrue, 無効ならfalse
     */
    public boolean getSnackbarPPhoto() {
        return prefs.getBoolean("Snackbar_p_photo", true);
    }

    public int getStartCount() {
        return readStartCount();
    }

    /**
     * Map zoom defaults to 16.0 until setZoom writes a value.
     */
    public float getZoom() {
        return prefs.getFloat("Zoom", 16.0f);
    }

    public boolean getPhErrorDialog1() {
        return prefs.getBoolean("Dialog_ph_err_1", true);
    }

    public boolean getPhErrorDialog2() {
        return prefs.getBoolean("Dialog_ph_err_2", true);
    }

    /**
     * ディスカウントを受けたかを返す.
     *
     * @return 受けていなければfalse、受けたならtrue
     */
    public boolean getDiscount() {
        return prefs.getBoolean("discount", false);
    }

    public boolean getZoomBtn() {
        return prefs.getBoolean("ZoomBtn", false);
    }

    /**
     * Only an absent or empty stored ID triggers generation, so once saved the ID stays fixed
     * across launches. Call this before DeviceInfo.getDeviceId is read, which otherwise returns
     * null.
     */
    public void loadDeviceId() {
        String dId = prefs.getString("DEVICE_ID", "");
        if (dId.equals("")) {
            dId = generateDeviceId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DEVICE_ID", dId);
            editor.apply();
        }
        DeviceInfo.setDeviceId(dId);
    }

    public void setDialogPInfo(boolean dialog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Dialog_p_info", dialog);
        editor.apply();
    }

    public void setFirstStartPost(boolean start) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FirstStart_Post", start);
        editor.apply();
    }

    public void setGuidePostSendButton(int guide) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Guide_Post_Send_Button", guide);
        editor.apply();
    }

    public void setGuideToolButton(int guide) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Guide_Tool_Button", guide);
        editor.apply();
    }

    /**
     * Writes the current time with the same pattern getHiddenIntervalDays parses, so the two
     * patterns must change together.
     */
    public void saveHiddenIntervalStart() {
        SharedPreferences.Editor editor = prefs.edit();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.JAPAN);
        editor.putString("HiddenInterval_Floating_Ads", sdf.format(currentTime()));
        editor.apply();
    }
}
