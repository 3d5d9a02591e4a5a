package app.utils;

import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.posthistory.PostHistoryManager;

import appinfo.DeviceInfo;

import map.MapTop;

import parking.LocationData;
import parking.ParkingSpot;

import post.LocalPost;

import ranking.RankCalculator;

import schedule.ScheduleUtils;

import streetview.StreetViewInfo;

/**
 * Saves and restores static per-screen state. Each screen number must use the same keys and types
 * in saveState and restoreState.
 */
public abstract class BundleState {
	/**
	 * One shared formatter writes and reads the dates, so saved strings parse back to the
	 * millisecond. SimpleDateFormat keeps mutable state, so calls must not run concurrently.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS",
			Locale.JAPAN);
	
	private static Calendar parseDateInto(Calendar calendar, String dateString) {
		try {
			// An unparseable string leaves the calendar unchanged, which is the current time when
			// called from restoreState. A missing key gives null, which is not a ParseException
			// and is not caught here.
			calendar.setTime(dateFormat.parse(dateString));
		} catch (ParseException ignored) {}
		return calendar;
	}
	
	/**
	 * Screen numbers without a case do nothing. Absent keys read as 0, false or null.
	 */
	public static void restoreState(Bundle state, int screen) {
		switch (screen) {
		case 0:
			ScheduleUtils.setSelectedTime(parseDateInto(Calendar.getInstance(), state.getString("ldtInOrg")));
			ScheduleUtils.setStartTime(parseDateInto(Calendar.getInstance(), state.getString("ldtIn")));
			ScheduleUtils.setEndTime(parseDateInto(Calendar.getInstance(), state.getString("ldtOut")));
			ScheduleUtils.setTopScheduleIndex(state.getInt("picIndexNum"));
			DeviceInfo.setAndroidId(state.getString("terminal_android_id"));
			DeviceInfo.setVersionName(state.getString("terminal_app_ver_name"));
			// saved with putLong in saveState
			DeviceInfo.setVersionCode((int) state.getLong("terminal_app_ver_code"));
			DeviceInfo.setPackageName(state.getString("terminal_package_name"));
			break;
		case 1:
			AppState.setSearchResIndex(state.getInt("searchRes"));
			AppState.setSearchButton(state.getBoolean("searchButton"));
			break;
		case 2:
			ArrayList<ParkingSpot> listParent = new ArrayList<ParkingSpot>();
			// A missing list gives null, and the loop then throws.
			ArrayList<ParkingSpot> backup = (ArrayList<ParkingSpot>) state.getSerializable("parkingListParent");
			for (ParkingSpot spot : backup) {
				// Each spot is rebuilt field by field. Rank and rank label are recomputed from the
				// saved spot instead of copied.
				ParkingSpot bean = new ParkingSpot();
				bean.setParkingId(spot.getParkingId());
				bean.setParkingName(spot.getParkingName());
				bean.setRank(RankCalculator.computeRank(spot, -1));
				bean.setLatitude(spot.getLatitude());
				bean.setLongitude(spot.getLongitude());
				bean.setAddress(spot.getAddress());
				bean.setPhoneNumber(spot.getPhoneNumber());
				bean.setPriceText(spot.getPriceText());
				bean.setBusinessHours(spot.getBusinessHours());
				bean.setCapacity(spot.getCapacity());
				bean.setPaymentInfo(spot.getPaymentInfo());
				bean.setImageUrl(spot.getImageUrl());
				bean.setDetailUrl(spot.getDetailUrl());
				bean.setCategory(spot.getCategory());
				bean.setFeatures(spot.getFeatures());
				bean.setVehicleLimit(spot.getVehicleLimit());
				bean.setVacancy(spot.getVacancy());
				bean.setUpdatedAt(spot.getUpdatedAt());
				bean.setRankLabel(RankCalculator.computeRankLabel(spot));
				bean.setNotes(spot.getNotes());
				bean.setOperator(spot.getOperator());
				bean.setReservation(spot.getReservation());
				bean.setCampaign(spot.getCampaign());
				listParent.add(bean);
			}
			// The restored list replaces the current one entirely.
			LocationData.setParkingList(listParent);
			LocationData.setPriceLow(state.getInt("price_low"));
			LocationData.setPriceHigh(state.getInt("price_high"));
			LocationData.setParkingNum(state.getInt("parkingNum"));
			LocationData.setAccessTime(state.getString("accessTime"));
			LocationData.setConditionLat(state.getDouble("conditionLat"));
			LocationData.setConditionLng(state.getDouble("conditionLng"));
			LocationData.setConditionInDate(state.getString("conditionInDate"));
			LocationData.setConditionInTime(state.getString("conditionInTime"));
			LocationData.setConditionOutDate(state.getString("conditionOutDate"));
			LocationData.setConditionOutTime(state.getString("conditionOutTime"));
			LocationData.setIn(state.getString("in"));
			LocationData.setDuration(state.getInt("duration"));
			MapTop.setLastZoom(state.getFloat("zoom"));
			MapTop.setCameraCenter(state.getDoubleArray("centerLatLng"));
			RankCalculator.setListLastIndex(state.getInt("listLastIndex"));
			break;
		case 3:
			RankCalculator.setListSortType(state.getInt("listSortType"));
			break;
		case 4:
			StreetViewInfo.setLatLng(state.getDoubleArray("infoStreetLatLng"));
			StreetViewInfo.setPointOfView(state.getFloatArray("infoStreetPointOfView"));
			// falls through: screen 4 also restores the post list positions
		case 10:
			PostHistoryManager.setFirstIndex(state.getInt("postListPosition"));
			PostHistoryManager.setLastIndex(state.getInt("postListLastPosition"));
			break;
		case 11:
			PostHistoryManager.setSelectedItem((LocalPost) state.getSerializable("postHistoryBean"));
			break;
		}
	}
	
	/**
	 * Any key added here needs a matching read in restoreState under the same screen number.
	 */
	public static void saveState(Bundle state, int screen) {
		switch (screen) {
		case 0:
			// Dates are stored as text in dateFormat's pattern, so parseDateInto can read them
			// back.
			state.putString("ldtInOrg", dateFormat.format(ScheduleUtils.getSelectedTime().getTime()));
			state.putString("ldtIn", dateFormat.format(ScheduleUtils.getStartTime().getTime()));
			state.putString("ldtOut", dateFormat.format(ScheduleUtils.getEndTime().getTime()));
			state.putInt("picIndexNum", ScheduleUtils.getTopScheduleIndex());
			state.putString("terminal_android_id", DeviceInfo.getAndroidId());
			state.putString("terminal_app_ver_name", DeviceInfo.getVersionName());
			state.putLong("terminal_app_ver_code", DeviceInfo.getVersionCode());
			state.putString("terminal_package_name", DeviceInfo.getPackageName());
			break;
		case 1:
			state.putInt("searchRes", AppState.getSearchResIndex());
			state.putBoolean("searchButton", AppState.isSearchButton());
			break;
		case 2:
			// The list is stored as a Serializable, and restoreState casts it back to
			// ArrayList<ParkingSpot>.
			state.putSerializable("parkingListParent", LocationData.getParkingList());
			state.putInt("price_low", LocationData.getPriceLow());
			state.putInt("price_high", LocationData.getPriceHigh());
			state.putInt("parkingNum", LocationData.getParkingNum());
			state.putString("accessTime", LocationData.getAccessTime());
			state.putDouble("conditionLat", LocationData.getConditionLat());
			state.putDouble("conditionLng", LocationData.getConditionLng());
			state.putString("conditionInDate", LocationData.getConditionInDate());
			state.putString("conditionInTime", LocationData.getConditionInTime());
			state.putString("conditionOutDate", LocationData.getConditionOutDate());
			state.putString("conditionOutTime", LocationData.getConditionOutTime());
			state.putString("in", LocationData.getIn());
			state.putInt("duration", LocationData.getDuration());
			state.putFloat("zoom", MapTop.getZoom());
			state.putDoubleArray("centerLatLng", MapTop.getCameraCenter());
			state.putInt("listLastIndex", RankCalculator.getListLastIndex());
			break;
		case 3:
			state.putInt("listSortType", RankCalculator.getListSortType());
			break;
		case 4:
			state.putDoubleArray("infoStreetLatLng", StreetViewInfo.getLatLng());
			state.putFloatArray("infoStreetPointOfView", StreetViewInfo.getPointOfView());
			break;
		case 10:
			state.putInt("postListPosition", PostHistoryManager.getFirstIndex());
			state.putInt("postListLastPosition", PostHistoryManager.getLastIndex());
			break;
		case 11:
			state.putSerializable("postHistoryBean", PostHistoryManager.getSelectedItem());
			break;
		}
	}
}
