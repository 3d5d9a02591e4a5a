/*
 * Saves and restores screen state through an Android Bundle. saveState writes the static values of
 * the app's holder classes under fixed keys for a screen code, and restoreState reads those keys
 * back into the same classes. The two switches must stay paired, with matching keys and types for
 * each code. Codes other than 0 to 4, 10 and 11 do nothing. Times are stored as text in one shared
 * pattern.
 */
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

import model.LocationData;
import model.ParkingSpot;

import app.postdata.LocalPost;

import rank.RankCalculator;

import schedule.ScheduleUtils;

import panorama.PanoramaStore;

public abstract class BundleState {
	/**
	 * One pattern serves both saveState and restoreState, so a saved time round-trips down to the
	 * millisecond.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS",
			Locale.JAPAN);
	
	/**
	 * Returns the calendar it was given; if the text fails to parse, the ParseException is dropped
	 * and the calendar keeps its existing time, which for Calendar.getInstance() is the current
	 * time.
	 */
	private static Calendar parseDateInto(Calendar calendar, String dateString) {
		try {
			calendar.setTime(dateFormat.parse(dateString));
		} catch (ParseException ignored) {}
		return calendar;
	}
	
	/**
	 * Must be given the screen code that was used when the bundle was saved, since each case reads
	 * only the keys its saveState case wrote.
	 */
	public static void restoreState(Bundle state, int screen) {
		switch (screen) {
		case 0:
			// Each restored time gets its own new Calendar, so the three schedule times never
			// share one object.
			ScheduleUtils.setSelectedTime(parseDateInto(Calendar.getInstance(), state.getString("ldtInOrg")));
			ScheduleUtils.setStartTime(parseDateInto(Calendar.getInstance(), state.getString("ldtIn")));
			ScheduleUtils.setEndTime(parseDateInto(Calendar.getInstance(), state.getString("ldtOut")));
			ScheduleUtils.setTodayIndex(state.getInt("picIndexNum"));
			DeviceInfo.setAndroidId(state.getString("terminal_android_id"));
			DeviceInfo.setVersionName(state.getString("terminal_app_ver_name"));
			// saved with putLong in saveState
			DeviceInfo.setVersionCode((int) state.getLong("terminal_app_ver_code"));
			DeviceInfo.setPackageName(state.getString("terminal_package_name"));
			break;
		case 1:
			AppState.setSpotIndex(state.getInt("searchRes"));
			AppState.setNavigating(state.getBoolean("searchButton"));
			break;
		case 2:
			// Each saved ParkingSpot is rebuilt into a new list instead of being reused. Most
			// fields are copied, but rank and the price-gap value are recomputed through
			// RankCalculator. The loop expects the list that saveState case 2 stored under
			// "parkingListParent".
			ArrayList<ParkingSpot> listParent = new ArrayList<ParkingSpot>();
			ArrayList<ParkingSpot> backup = (ArrayList<ParkingSpot>) state.getSerializable("parkingListParent");
			for (ParkingSpot spot : backup) {
				ParkingSpot bean = new ParkingSpot();
				bean.setId(spot.getId());
				bean.setName(spot.getName());
				bean.setRank(RankCalculator.calculateRank(spot, -1));
				bean.setLatitude(spot.getLatitude());
				bean.setLongitude(spot.getLongitude());
				bean.setAddress(spot.getAddress());
				bean.setPidString(spot.getPidString());
				bean.setNote(spot.getNote());
				bean.setOpenHours(spot.getOpenHours());
				bean.setCapacity(spot.getCapacity());
				bean.setPrice(spot.getPrice());
				bean.setDiscountCode(spot.getDiscountCode());
				bean.setRsvUrl(spot.getRsvUrl());
				bean.setCategory(spot.getCategory());
				bean.setSource(spot.getSource());
				bean.setDistance(spot.getDistance());
				bean.setFullStatus(spot.getFullStatus());
				bean.setFvLast(spot.getFvLast());
				bean.setPriceGap(RankCalculator.computeRankLabel(spot));
				bean.setDiscountShortText(spot.getDiscountShortText());
				bean.setReservationProvider(spot.getReservationProvider());
				bean.setReservation(spot.getReservation());
				bean.setDiscountStr(spot.getDiscountStr());
				listParent.add(bean);
			}
			LocationData.setParkings(listParent);
			LocationData.setPriceLow(state.getInt("price_low"));
			LocationData.setPriceHigh(state.getInt("price_high"));
			LocationData.setParkingNum(state.getInt("parkingNum"));
			LocationData.setAccessTime(state.getString("accessTime"));
			LocationData.setLatitude(state.getDouble("conditionLat"));
			LocationData.setLongitude(state.getDouble("conditionLng"));
			LocationData.setStartDate(state.getString("conditionInDate"));
			LocationData.setStartTime(state.getString("conditionInTime"));
			LocationData.setEndDate(state.getString("conditionOutDate"));
			LocationData.setEndTime(state.getString("conditionOutTime"));
			LocationData.setEntryDateTime(state.getString("in"));
			LocationData.setDuration(state.getInt("duration"));
			MapTop.setLastZoom(state.getFloat("zoom"));
			MapTop.setCameraCenter(state.getDoubleArray("centerLatLng"));
			RankCalculator.setListLastIndex(state.getInt("listLastIndex"));
			break;
		case 3:
			RankCalculator.setSortType(state.getInt("listSortType"));
			break;
		case 4:
			// The panorama location and camera are restored through the store's save methods, the
			// counterparts of the load and get calls in saveState.
			PanoramaStore.saveLocation(state.getDoubleArray("infoStreetLatLng"));
			PanoramaStore.saveCamera(state.getFloatArray("infoStreetPointOfView"));
			break;
		case 10:
			// The first and last visible positions of the post list are kept as two separate ints.
			PostHistoryManager.setFirstIndex(state.getInt("postListPosition"));
			PostHistoryManager.setLastIndex(state.getInt("postListLastPosition"));
			break;
		case 11:
			// The selected post-history item comes back as the serialized object stored under
			// "postHistoryBean".
			PostHistoryManager.setSelectedItem((LocalPost) state.getSerializable("postHistoryBean"));
			break;
		}
	}
	
	/**
	 * Writes only the keys for the given screen code; an unknown code leaves the bundle unchanged.
	 */
	public static void saveState(Bundle state, int screen) {
		switch (screen) {
		case 0:
			// Times are written as text in the shared dateFormat so that parseDateInto can read
			// them back.
			state.putString("ldtInOrg", dateFormat.format(ScheduleUtils.getSelectedTime().getTime()));
			state.putString("ldtIn", dateFormat.format(ScheduleUtils.getStartTime().getTime()));
			state.putString("ldtOut", dateFormat.format(ScheduleUtils.getEndTime().getTime()));
			state.putInt("picIndexNum", ScheduleUtils.getTodayIndex());
			state.putString("terminal_android_id", DeviceInfo.getAndroidId());
			state.putString("terminal_app_ver_name", DeviceInfo.getVersionName());
			state.putLong("terminal_app_ver_code", DeviceInfo.getVersionCode());
			state.putString("terminal_package_name", DeviceInfo.getPackageName());
			break;
		case 1:
			state.putInt("searchRes", AppState.getSpotIndex());
			state.putBoolean("searchButton", AppState.isNavigating());
			break;
		case 2:
			// The whole parking list is stored as one Serializable value; restoreState rebuilds
			// each entry instead of using these objects directly.
			state.putSerializable("parkingListParent", LocationData.getParkings());
			state.putInt("price_low", LocationData.getPriceLow());
			state.putInt("price_high", LocationData.getPriceHigh());
			state.putInt("parkingNum", LocationData.getParkingNum());
			state.putString("accessTime", LocationData.getAccessTime());
			state.putDouble("conditionLat", LocationData.getLatitude());
			state.putDouble("conditionLng", LocationData.getLongitude());
			state.putString("conditionInDate", LocationData.getStartDate());
			state.putString("conditionInTime", LocationData.getStartTime());
			state.putString("conditionOutDate", LocationData.getEndDate());
			state.putString("conditionOutTime", LocationData.getEndTime());
			state.putString("in", LocationData.getEntryDateTime());
			state.putInt("duration", LocationData.getDuration());
			// Zoom is read from MapTop.getZoom() but restored through MapTop.setLastZoom().
			state.putFloat("zoom", MapTop.getZoom());
			state.putDoubleArray("centerLatLng", MapTop.getCameraCenter());
			state.putInt("listLastIndex", RankCalculator.getListLastIndex());
			break;
		case 3:
			state.putInt("listSortType", RankCalculator.getSortType());
			break;
		case 4:
			state.putDoubleArray("infoStreetLatLng", PanoramaStore.loadLocation());
			state.putFloatArray("infoStreetPointOfView", PanoramaStore.getPointOfView());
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
