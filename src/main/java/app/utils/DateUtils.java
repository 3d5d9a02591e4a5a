/*
 * Formats and parses date-time text for Japanese display and for timestamps. The "now" helpers
 * build a fresh formatter per call in the Tokyo zone. The string parsers split fixed-width digit
 * runs with a regex and rebuild a Tokyo-zone Date.
 */
package app.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils {
	public static final TimeZone TOKYO_ZONE = TimeZone.getTimeZone("Asia/Tokyo");
	
	public static String nowCompactTimestamp() {
		return formatNow("yyyyMMddHHmmss");
	}
	
	public static String nowMinuteTimestamp() {
		return formatNow("yyyyMMddHHmm");
	}
	
	public static String nowColonTimestamp() {
		return formatNow("yyyy:MM:dd HH:mm:ss");
	}
	
	private static String formatNow(String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.JAPAN);
		formatter.setTimeZone(TOKYO_ZONE);
		return formatter.format(Calendar.getInstance().getTime());
	}
	
	public static String formatDateTime(Date date) {
		// No zone is set here, so this formats in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(date);
	}
	
	public static String formatDateTimeFromString(String dateTime) {
		// Expects eight digits, a space, then four digits, the same form that parseDateTime takes.
		Date date = parseWithPattern(dateTime, "(\\d{4})(\\d{2})(\\d{2}) (\\d{2})(\\d{2})");
		return formatDateTime(date);
	}
	
	public static String formatJapaneseDateTime(String timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分", Locale.JAPAN);
		// Here the twelve digits have no space, the form that nowMinuteTimestamp produces.
		Date date = parseWithPattern(timestamp, "(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})");
		return formatter.format(date.getTime());
	}
	
	public static String[] formatDateAndTime(Date date, int formatStyle) {
		// Style 0 selects the Japanese month-day pattern and any other value the slash pattern;
		// the second array entry is the hour without padding, followed by minutes.
		String datePattern = (formatStyle == 0) ? "M月d日(E)" : "M/d(E)";
		SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.JAPAN);
		SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.JAPAN);
		return new String[] { dateFormat.format(date), timeFormat.format(date) };
	}
	
	public static String formatEpochJapanese(long epochSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH時mm分", Locale.JAPAN);
		formatter.setTimeZone(TOKYO_ZONE);
		// Seconds are multiplied by 1000 because Date takes milliseconds.
		return formatter.format(new Date(epochSeconds * 1000L));
	}
	
	/**
	 * Formats minutes as Japanese text, e.g. 90 gives "1時間30分" and 45 gives "45分間".
	 */
	public static String formatDuration(int totalMinutes) {
		// A zero or negative total gives an empty string. For -30, hours is 0 and minutes is -30,
		// so neither branch adds text. A total of 120 gives "2時間", since the zero minute part is
		// skipped.
		int hours = totalMinutes / 60;
		int minutes = totalMinutes % 60;
		String text = "";
		if (hours > 0)
			text = text + hours + "時間";
		if (minutes > 0)
			if (hours > 0)
				text = text + minutes + "分";
			else
				text = text + String.valueOf(totalMinutes) + "分間";
		return text;
	}
	
	public static Date parseDateTime(String text) {
		return parseWithPattern(text, "(\\d{4})(\\d{2})(\\d{2}) (\\d{2})(\\d{2})");
	}
	
	private static Date parseWithPattern(String text, String pattern) {
		ArrayList<String> parts = RegexUtils.findGroups(text, pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TOKYO_ZONE);
		// The month is the second group minus one because Calendar months start at zero; seconds
		// are set to 0.
		calendar.set(Integer.parseInt(parts.get(0)), Integer.parseInt(parts.get(1)) - 1, Integer.parseInt(parts.get(2)),
				Integer.parseInt(parts.get(3)), Integer.parseInt(parts.get(4)), 0);
		return calendar.getTime();
	}
}
