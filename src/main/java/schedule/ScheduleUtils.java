/*
 * Keeps the chosen parking start, end and other selected times, the chosen interval and a
 * seven-day list as static state shared by every caller, all in the Tokyo time zone from
 * DateUtils. Several getters call initDefaults when a field is still null. That sets start to now
 * plus 15 minutes cut to a ten-minute step, and end to start plus 30 minutes. buildWeekLabels
 * fills the week list that getWeekDay reads. Other methods convert slot indexes to minutes, check
 * the start and end pair, and format times as strings.
 */
package schedule;

import app.utils.DateUtils;
import app.utils.RegexUtils;

import appinfo.ParkingPrefs;

import android.content.Context;

import com.landevex.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 選択された日時の状態を保持するクラス.
 */
public abstract class ScheduleUtils {
    // 現在日の位置
    private static int todayIndex;
    // 選択された時間間隔（分）
    private static int intervalMinutes;
    // 一週間後までの動的なリスト
    private static ArrayList week;
    // カレンダー型で、選択した駐車開始時間を保持する
    private static Calendar startTime;
    // カレンダー型で、選択した駐車終了時間を保持する
    private static Calendar endTime;
    // その他カレンダー型で選択時間の保持するため
    private static Calendar selectedTime;

    /**
     * 選択された時刻を保持する。nullの場合は初期値に戻す
     * @param selectedTime Calendar 選択された時刻
     */
    public static void setSelectedTime(Calendar selectedTime) {
        // A null argument resets every field through initDefaults, not only the selected time, so
        // start and end are replaced as well.
        if(selectedTime == null) {
            initDefaults();
        } else {
            // A clone is stored, so later changes to the caller's Calendar do not reach the held
            // value.
            ScheduleUtils.selectedTime = (Calendar)selectedTime.clone();
        }
    }

    /**
     * Sets the end to start plus the given minutes, initialising the start first if it is null; a
     * 10:20 start with 90 gives 11:50. The interval field is not updated here.
     */
    public static void setEndTimeOffset(int interval) {
        // 駐車終了時間を設定する
        Calendar cal = (Calendar) ScheduleUtils.getStartTime().clone();
        cal.add(Calendar.MINUTE, interval);
        ScheduleUtils.endTime = (Calendar) cal.clone();
    }


    public static void setEndTime(Calendar calendar) {
        ScheduleUtils.endTime = (Calendar) calendar.clone();
    }

    /**
     * 選択された時間間隔を保持。
     * @param minutes 選択された時間間隔
     */
    public static void setIntervalMinutes(int minutes) {
        // 選択された時間間隔を保持。
        intervalMinutes = minutes;
    }

    /**
     * 開始時刻と終了時刻のチェックメッセージを取得。
     * @return 開始時刻が現在より前、終了時刻が開始時刻以前、もしくは24時間を超えて離れている場合のメッセージリソースID。問題がない場合は0
     */
    public static int[] getStatusMessageIds() {
        // The checks run in order and only the first failing one is reported; when none fails,
        // both ids stay 0. startTime and endTime are read directly, so both must already be set.
        int topMessageId = 0;
        int buttonMessageId = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(DateUtils.TOKYO_ZONE);
        if (startTime.before(calendar)) {
            // 開始日時が現在時刻より前の場合
            topMessageId = R.string.time_check_title;
            buttonMessageId = R.string.time_check_past;
        } else if (endTime.before(startTime) || startTime.equals(endTime)) {
            // 終了時刻は開始時刻より前、または同じ場合
            topMessageId = R.string.time_check_title;
            buttonMessageId = R.string.time_check_order;
        } else if (minutesBetween(startTime, endTime) > 1440) {
            // 終了時刻は開始時刻より24時間を超えて離れている場合
            topMessageId = R.string.time_check_title;
            // Reached only when the span is over 1440 minutes, so exactly 24 hours is accepted.
            buttonMessageId = R.string.time_check_over24h;
        }
        return new int[] {topMessageId, buttonMessageId};
    }

    /**
     * 一週間分のリストから日付を取得する
     * @param index 0基準日の位置
     * @return 0基準日
     */
    public static Calendar getWeekDay(int index) {
        // The list is filled by buildWeekLabels; index 0 is today and index 6 is six days later.
        return (Calendar) week.get(index);
    }

    /**
     * 選択された０基準日の”(月)”文字を返す
     * @param calendar 0基準日
     * @return ２：休日, １：土曜日, ０：平日
     */
    public static String[] getWeekdayLabel(Calendar calendar) {
        // カレンダーから、曜日を数値で取得
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Slot 0 holds the day-type code ("2" for Sunday, "1" for Saturday, "0" for weekdays) and
        // slot 1 the bracketed day name; an unexpected day value leaves both empty.
        String[] result = {"", ""};
        switch (weekday) {
            case Calendar.SUNDAY: //日曜日
                result[1] = "(日)";
                result[0] = "2";
                break;
            case Calendar.MONDAY: //月曜日
                result[1] = "(月)";
                result[0] = "0";
                break;
            case Calendar.TUESDAY: //火曜日
                result[1] = "(火)";
                result[0] = "0";
                break;
            case Calendar.WEDNESDAY: //水曜日
                result[1] = "(水)";
                result[0] = "0";
                break;
            case Calendar.THURSDAY: //木曜日
                result[1] = "(木)";
                result[0] = "0";
                break;
            case Calendar.FRIDAY: //金曜日
                result[1] = "(金)";
                result[0] = "0";
                break;
            case Calendar.SATURDAY: //土曜日
                result[1] = "(土)";
                result[0] = "1";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 開始と終了時刻の分間隔を計算する
     * @param start Calendar 開始時刻
     * @param end Calendar 終了時刻
     * @return int 分間隔
     */
    public static int minutesBetween(Calendar start, Calendar end) {
        // Integer division truncates toward zero: 90 seconds gives 1. The result is negative when
        // end is earlier.
        return (int)((end.getTimeInMillis() - start.getTimeInMillis()) / 1000 / 60);
    }





    // 現在開始時刻の時刻項目を取得する
    public static int getCurrentField(int index) {
        // 初期時刻を確保する
        if (startTime == null) {
            initDefaults();
        }
        return getCalendarField(startTime, index);
    }

    /**
     * 0基準日から年か月、あるいは日を返す
     * @param calendar 0基準日
     * @param index 0: ->時間, 1: ->分, 2: ->年, 3: ->月, 4; ->日
     * @return int 年か月、あるいは日
     */
    private static int getCalendarField(Calendar calendar, int index) {
        // Any index outside 0..4 returns -1, and the month is shifted from Calendar's 0-based
        // value to 1..12.
        int result = -1;
        switch(index) {
            case 0:
                result = calendar.get(Calendar.HOUR_OF_DAY);
                break;
            case 1:
                result = calendar.get(Calendar.MINUTE);
                break;
            case 2:
                result = calendar.get(Calendar.YEAR);
                break;
            case 3:
                result = 1 + calendar.get(Calendar.MONTH);
                break;
            case 4:
                result = calendar.get(Calendar.DATE);
                break;
            default:
                break;
        }
        return result;
    }



    public static Calendar getStartTime() {
        if(ScheduleUtils.startTime == null) {
            initDefaults();
        }
        return ScheduleUtils.startTime;
    }

    public static String formatStartTime(int index) {
        // 駐車開始時刻をフォーマットして戻す
        SimpleDateFormat df = new SimpleDateFormat(
                0 == index ? "yyyyMMdd" : "HHmm", Locale.JAPAN);
        df.setTimeZone(DateUtils.TOKYO_ZONE);
        // Unlike getStartTime, this has no null check, so startTime must already exist. Index 0
        // gives the eight-digit year-month-day form; any other index gives four-digit hour and
        // minute.
        return df.format(ScheduleUtils.startTime.getTime());
    }

    public static int getTodayIndex() {
        return ScheduleUtils.todayIndex;
    }

    // 駐車開始時刻のリストを提供する
    public static String[] getStartTimeParts() {
        if(ScheduleUtils.startTime == null) {
            initDefaults();
        }
        return DateUtils.formatDateAndTime(ScheduleUtils.startTime.getTime(), 0);
    }


    /**
     * 指定した分から時間インデックスを求める。<br>
     * 1時間以内の場合、10分間隔、それ以上の30分間隔のコントロールに基づく。
     * @param num int 分
     * @return int インデックス
     */
    public static int toSlotIndex(int num) {
        // Up to an hour, the index counts ten-minute steps, giving 0..5; longer spans count
        // 30-minute steps from 6. So 30 gives 2, 60 gives 5, 90 gives 6 and 120 gives 7. Rounding
        // is upward, so 61 also gives 6, and 0 gives -1. On this grid the result undoes
        // computeIntervalMinutes.
        if (num <= 60) {
            return (int) Math.ceil(num / 10.0) - 1;
        } else {
            return (int) Math.ceil(num / 30.0) + 3;
        }
    }

    // 一週間分の日付の選択枠用の文字列を作成する
    public static String[] buildWeekLabels(Context context) {
        // 当日から一週間分の日付と曜日の文字列を動的に生成する
        String toDay;
        // 日付の日
        String dateText;
        // 対象日を配置する変数
        Calendar calendar;
        // 選択枠用の文字列
        String[] weekdays = new String[7];
        // The shared list is replaced on each call; each entry is its own Calendar for today plus
        // i days in Tokyo time.
        week = new ArrayList(weekdays.length);
        // 基準日から一週間まで、配列に保持する。
        for (int i = 0; i < weekdays.length; i++) {
            // 基準日
            calendar = Calendar.getInstance();
            calendar.setTimeZone(DateUtils.TOKYO_ZONE);
            // 基準日から
            calendar.add(Calendar.DATE, i);
            // リストに保持する
            week.add(calendar);
        }
        // 開始日と一致する日がない場合は0とする
        todayIndex = 0;
        // 月を追加したかどうかのフラグ
        boolean hasDate = false;
        // The loop walks backwards so that hasDate records whether a first-of-month lies later in
        // the week. The month prefix goes on each such first, and on today only when no first was
        // found.
        for (int i = weekdays.length - 1; i >= 0; i--) {
            // 対象日
            calendar = (Calendar)week.get(i);
            // 月の日数項目を追加に利用するため
            dateText = String.valueOf(calendar.get(Calendar.DATE));
            // 月の日数と曜日を取り出して"日(曜日)"の形で連結する。
            toDay = dateText + context.getString(R.string.day_suffix) +
                    getWeekdayLabel((Calendar)week.get(i))[1];
            if (dateText.equals("1") || (i == 0 && !hasDate)) {
                // 月初の日、またはまだ月を追加していない場合の当日には、
                // 項目に月数を追加する。
                hasDate = true;
                toDay = String.valueOf(
                        1 + ((Calendar) week.get(i)).get(Calendar.MONTH)) +
                        context.getString(R.string.month_suffix) + toDay;
            }
            // 項目は配列に格納する
            weekdays[i] = toDay;
            // startTime is initialised here if needed so the day comparison below can read it.
            if (startTime == null) {
                initDefaults();
            }

            // 開始日と同じ日の位置を保持する
            if (dateText.equals(String.valueOf(startTime.get(Calendar.DATE)))) {
                // Only the day of the month is compared, which is unique across seven consecutive
                // days; with no match the index stays 0.
                ScheduleUtils.todayIndex = i;
            }
        }
        return weekdays;
    }

    public static Calendar getSelectedTime() {
        // This getter has no null check, so it can return null until a setter or initialiser has
        // run.
        return ScheduleUtils.selectedTime;
    }


    /**
     * 駐車終了時点を取得する。
     * @return 駐車終了時点
     */
    public static Calendar getEndTime() {
        if (ScheduleUtils.endTime == null) {
            ScheduleUtils.initDefaults();
        }
        return ScheduleUtils.endTime;
    }

    /**
     * 駐車終了時点を提供する
     * @param index 0基準日か時間項目
     * @return 終了日か終了時間項目
     */
    public static String formatEndTime(int index) {
        // 駐車終了時刻をフォーマットして戻す
        SimpleDateFormat df = new SimpleDateFormat(
                0 == index ? "yyyyMMdd" : "HHmm", Locale.JAPAN);
        df.setTimeZone(DateUtils.TOKYO_ZONE);
        // Like formatStartTime, this reads endTime without a null check.
        return df.format(ScheduleUtils.endTime.getTime());
    }

    /**
     * 開始時点に選択された時間間隔を加えた日時を文字列で返す
     * @param startTime 駐車開始時点
     * @param slotIndex 時間間隔のインデックス
     * @return 日付と時刻を空白で連結した文字列
     */
    public static String formatTimeRange(Calendar startTime, int slotIndex) {
        //　駐車開始時点を加工する
        Calendar addCalendar = (Calendar) startTime.clone();
        addCalendar.setTimeZone(DateUtils.TOKYO_ZONE);
        // computeIntervalMinutes also stores its result as the shared interval, so formatting here
        // changes that state.
        int interval = computeIntervalMinutes(slotIndex);
        addCalendar.add(Calendar.MINUTE, interval);
        String[] endTimeParts = DateUtils.formatDateAndTime(addCalendar.getTime(), 0);
        return endTimeParts[0].concat(" ").concat(endTimeParts[1]);
    }


    // 駐車終了時点を提供する
    public static String[] getEndTimeParts() {
        if(ScheduleUtils.endTime == null) {
            initDefaults();
        }
        return DateUtils.formatDateAndTime(ScheduleUtils.endTime.getTime(), 0);
    }

    // 駐車時間間隔をセットする
    public static int computeIntervalMinutes(int index) {
        int result;
        // Indexes up to 5 are ten-minute steps (0 gives 10, 5 gives 60), and each index above 5
        // adds 30 minutes (6 gives 90, 8 gives 150).
        if( index > 5 ) {
            // コントロールの30間隔を計算するため
            result = 60 + (index - 5) * 30;
        } else {
            // コントロールの10間隔を計算するため
            result = 10 * (index + 1);
        }
        // 選択された時間間隔を保持。
        ScheduleUtils.setIntervalMinutes(result);
        return result;
    }



    /**
     * 開始と終了時刻の分間隔を計算する
     * @param start Calendar 開始時刻
     * @param end Calendar 終了時刻
     * @return int 分間隔
     */
    public static int getMinutesBetween(Calendar start, Calendar end) {
        return minutesBetween(start, end);
    }

    /**
     * 分を30分単位に切り上げる。
     * @param number int 調整対象の分
     * @param type int 0の場合は調整しない
     * @return 切り上げた数値
     */
    public static int roundUpSlot(int number, int type) {
        // Type 0 returns the number unchanged; any other type rounds up to a multiple of 30, so 31
        // gives 60 while 30 and 0 stay as they are.
        if (0 == type) {
            return number;
        }
        return (int) Math.ceil(number / 30.0) * 30;
    }



    /**
     * Resets start, selected time, interval and end together. The end is a clone of the start
     * moved by 30 minutes, so the two can be changed independently.
     */
    public static void initDefaults() {
        // 初期の設定（開始は基準時間、駐車時間は30分）
        startTime = createBaseTime();
        selectedTime = createBaseTime();
        intervalMinutes = 30;
        // 開始時間＋30分
        endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.MINUTE, intervalMinutes);
    }

    public static void initFromSettings(ParkingPrefs parkingPrefs) {
        // 開始は基準時間、駐車時間は設定値とする
        startTime = createBaseTime();
        selectedTime = createBaseTime();
        // The stored parking time is used as the interval in minutes and added to the start below.
        intervalMinutes = parkingPrefs.getParkingTime();
        endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.MINUTE, intervalMinutes);
    }


    private static Calendar createBaseTime() {
        // 現在時刻の15分後を10分単位に切り捨てた時刻を基準時間とする
        Calendar result = Calendar.getInstance();
        // 時区けて、東京
        result.setTimeZone(DateUtils.TOKYO_ZONE);
        // 現在時刻に15分プラスする
        int minute = 15;
        // Adding before truncating lets the hour and date roll over through Calendar, so 10:47
        // becomes 11:02 and then 11:00.
        result.add(Calendar.MINUTE, minute);
        minute = result.get(Calendar.MINUTE);
        // 10分未満の端数を切り捨てる
        if (minute >= 10) {
            // Minutes 10..59 drop their last digit, and 0..9 become 0.
            minute = minute - minute % 10;
        } else {
            minute = 0;
        }
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, 0);
        return (Calendar)result.clone();
    }

    public static void setStartTime(Calendar calendar) {
        // 駐車開始時刻設定
        if (calendar == null) {
            // A null argument resets every field through initDefaults, as in setSelectedTime.
            ScheduleUtils.initDefaults();
        } else {
            ScheduleUtils.startTime = (Calendar)calendar.clone();
        }
    }

    /**
     * 選択された日付と時刻の文字列から駐車開始時点を求める
     * @param toDay String 選択された日付
     * @param time String 選択された時刻
     * @return Calendar 駐車開始時刻
     */
    public static Calendar parseTime(String toDay, String time) {
        // 文字から年月日の取り出すため
        ArrayList dayParts = RegexUtils.findGroups(
                toDay, "(\\d{4})(\\d{2})(\\d{2})");
        // 文字から時間の取り出すため
        ArrayList times = RegexUtils.findGroups(
                time, "(\\d{2})(\\d{2})");
        // The calendar starts from the current Tokyo time. The date is replaced only when toDay
        // yields three digit groups, with the month made 0-based, and the time only when time
        // yields two.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(DateUtils.TOKYO_ZONE);
        if(dayParts.size() == 3) {
            // 日付の変更する｡
            calendar.set(
                    Integer.parseInt((String) dayParts.get(0)),
                    Integer.parseInt((String) dayParts.get(1)) - 1,
                    Integer.parseInt((String) dayParts.get(2)));
        }
        // Without a parsed time, 15 minutes are added to the current time of day, on the chosen
        // date if one was parsed.
        if(times.size() == 2) {
            // 駐車開始時間が選択された場合
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt((String) times.get(0)));
            calendar.set(Calendar.MINUTE, Integer.parseInt((String) times.get(1)));
        } else {
            // 駐車開始時間の未選択時は、15分後となる。
            calendar.add(Calendar.MINUTE, 15);
        }
        // Minutes are truncated to ten-minute steps as in createBaseTime, so 14:37 becomes 14:30
        // and 14:05 becomes 14:00.
        int minute = calendar.get(Calendar.MINUTE);
        if (minute >= 10) {
            // 駐車開始時間10分単位に置換する
            minute = minute - minute % 10;
        } else {
            minute = 0;
        }
        calendar.set(Calendar.MINUTE, minute);
        // 駐車開始時間
        return (Calendar)calendar.clone();
    }

    public static void setTodayIndex(int index) {
        ScheduleUtils.todayIndex = index;
    }

}
