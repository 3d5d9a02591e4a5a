/*
 * Turns server JSON responses into app state: a parking search result is unpacked into the static
 * LocationData store as a list of ParkingSpot objects, and a post-history response is unpacked
 * into LocalPost entries appended to a list the caller supplies. Both parsers report their outcome
 * through small String arrays instead of exceptions, with empty strings meaning no problem.
 * Optional sub-objects are told apart from real errors by matching the JSONException message text,
 * in extractField, attachImages and the inline checks of the search loop. When selection is
 * enabled, the search parser ends by calling sortDiscountParkings, which re-ranks and replaces the
 * stored spot list using both comparators.
 */
package parking.json;

import app.utils.AppState;
import app.utils.DialogHelper;
import app.utils.RegexUtils;

import model.LocationData;
import model.ParkingSpot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import rank.RankCalculator;

import map.MapTop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.postdata.LocalPost;
import post.PostImage;

/**
 * JSON レスポンスをモデルに変換するパーサ。
 */
public abstract class ParkingJsonParser {

    /**
     * Returns three slots: the server's own error text, a parse failure message, and a flag that
     * is "有" when at least one spot was parsed. Any JSONException lands in the second slot;
     * LocationData values written before the failure stay written, but the spot list is stored
     * only once the whole array has been read.
     */
    public static String[] parseSearchResult(String jsonStr) {
        try {
            JSONObject root = new JSONObject(jsonStr);
            // The "error" key is required; if it is missing, getString throws and the outer catch
            // reports it as a parse failure. A non-empty value returns at once, before any
            // LocationData field is touched.
            String errorText = root.getString("error");
            if (!errorText.equals("")) {
                return new String[]{errorText, "", ""};
            }

            JSONObject condition = root.getJSONObject("condition");
            // Start and end are expected as a date and a time separated by one space; token 0 goes
            // to the date setter, token 1 to the time setter, and any further tokens are ignored.
            String[] startTokens = splitTokens(condition.getString("start"));
            LocationData.setStartDate(startTokens[0]);
            LocationData.setStartTime(startTokens[1]);

            String[] endTokens = splitTokens(condition.getString("end"));
            LocationData.setEndDate(endTokens[0]);
            LocationData.setEndTime(endTokens[1]);
            double lat = condition.getDouble("lat");
            double lng = condition.getDouble("lng");
            LocationData.setLatitude(lat);
            LocationData.setLongitude(lng);
            LocationData.setDuration(condition.getInt("duration"));
            // The unsplit start string is stored as well, next to the separate date and time parts
            // set above.
            LocationData.setEntryDateTime(condition.getString("start"));

            JSONObject result = root.getJSONObject("result");
            JSONObject summary = result.getJSONObject("summary");
            LocationData.setParkingNum(summary.getInt("parking_num"));
            LocationData.setPriceLow(summary.getInt("lowest_price"));
            LocationData.setPriceHigh(summary.getInt("highest_price"));
            LocationData.setAccessTime(summary.getString("access_time"));

            ArrayList<ParkingSpot> parkingSpotList = new ArrayList<ParkingSpot>();
            JSONArray parkingsJSONArray = result.getJSONArray("parkings");

            // The bounding box is seeded with the search centre, so the fitted map always contains
            // the searched point even if every spot lies to one side of it.
            boolean discountPriceFlag = false;
            double maxLat = lat;
            double minLat = lat;
            double maxLng = lng;
            double minLng = lng;
            // Each array element becomes one ParkingSpot; every key read outside the try blocks
            // below is mandatory, and a missing or mistyped one aborts the whole parse through the
            // outer catch.
            for (int i = 0; i < parkingsJSONArray.length(); ++i) {
                ParkingSpot parkingSpot = new ParkingSpot();
                JSONObject parkingJSONObj = parkingsJSONArray.getJSONObject(i);

                parkingSpot.setLatitude(parkingJSONObj.getDouble("lat"));
                parkingSpot.setLongitude(parkingJSONObj.getDouble("lng"));
                parkingSpot.setRank(parkingJSONObj.getString("rank"));
                parkingSpot.setPrice(parkingJSONObj.getString("price"));
                parkingSpot.setPriceGap(parkingJSONObj.getString("pricegap"));
                // The numeric id is derived from the pid by parseParkingNumber, while the raw pid
                // text is kept separately by the next setter.
                parkingSpot.setId(parseParkingNumber(parkingJSONObj.getString("pid")));
                parkingSpot.setPidString(parkingJSONObj.getString("pid"));
                parkingSpot.setName(parkingJSONObj.getString("name"));
                parkingSpot.setAddress(parkingJSONObj.getString("address"));
                parkingSpot.setNote(parkingJSONObj.getString("pricestr"));
                parkingSpot.setOpenHours(parkingJSONObj.getString("openhour"));
                parkingSpot.setDistance(parkingJSONObj.getInt("distance"));
                // An empty distancerank string means no rank and is stored as -1; otherwise the
                // same key is read again as an int.
                parkingSpot.setDistanceRank(parkingJSONObj.getString("distancerank").equals("")
                    ? -1 : parkingJSONObj.getInt("distancerank"));
                parkingSpot.setCapacity(parkingJSONObj.getString("capacity"));
                parkingSpot.setCategory(parkingJSONObj.getInt("closed"));
                parkingSpot.setSource(parkingJSONObj.getString("source"));
                // The index records the position in the server array; sortDiscountParkings
                // overwrites it with the position after re-sorting.
                parkingSpot.setIndex(i);

                // This block and the three below share one pattern: a missing key is normal and
                // gets a default, while any other JSONException, such as a wrong type, aborts the
                // whole parse and returns the message in the second slot. Here a missing
                // price_calc_is_failed means state 0.
                try {
                    parkingSpot.setPriceState(parkingJSONObj.getInt("price_calc_is_failed"));
                } catch (JSONException exception) {
                    if (!RegexUtils.extractMatch(exception.getMessage(),
                        "(No value for price_calc_is_failed)", false).equals("")) {
                        parkingSpot.setPriceState(0);
                    } else {
                        return new String[]{"", "Price calc failed: " + exception.getMessage(), ""};
                    }
                }

                try {
                    JSONObject reservationJSONObj = parkingJSONObj.getJSONObject("rsv");
                    parkingSpot.setReservationProvider(reservationJSONObj.getString("provider"));
                    parkingSpot.setReservation(reservationJSONObj.getString("status"));
                    parkingSpot.setRsvUrl(reservationJSONObj.getString("url"));
                } catch (JSONException exception) {
                    // Without an rsv object, provider, status and URL become empty strings; the
                    // empty URL later keeps the spot out of the coupon-price branch.
                    if (!RegexUtils.extractMatch(exception.getMessage(),
                        "(No value for rsv)", false).equals("")) {
                        parkingSpot.setReservationProvider("");
                        parkingSpot.setReservation("");
                        parkingSpot.setRsvUrl("");
                    } else {
                        return new String[]{"", "[parkings]Reserve: " + exception.getMessage(), ""};
                    }
                }

                try {
                    JSONObject fullStatusJSONObj = parkingJSONObj.getJSONObject("fv");
                    parkingSpot.setFullStatus(fullStatusJSONObj.getInt("status"));
                    parkingSpot.setFvLast(fullStatusJSONObj.getString("last"));
                } catch (JSONException exception) {
                    if (!RegexUtils.extractMatch(exception.getMessage(),
                        "(No value for fv)", false).equals("")) {
                        // A missing fv object leaves the full status at 99 and the last-update
                        // text empty.
                        parkingSpot.setFullStatus(99);
                        parkingSpot.setFvLast("");
                    } else {
                        return new String[]{"", "[parkings]FullEmp: " + exception.getMessage(), ""};
                    }
                }

                // When selection is off, every discount field is reset whatever the JSON holds,
                // and the discount sort at the end is skipped.
                if (!AppState.isSelectable()) {
                    parkingSpot.setRegularPrice(-1);
                    parkingSpot.setDiscountStr("");
                    parkingSpot.setDiscountShortText("");
                    parkingSpot.setDiscountCode("");
                } else {
                    try {
                        JSONObject discountJSONObj = parkingJSONObj.getJSONObject("discount");
                        parkingSpot.setRegularPrice(discountJSONObj.getInt("price"));
                        parkingSpot.setDiscountStr(discountJSONObj.getString("str"));
                        parkingSpot.setDiscountShortText(discountJSONObj.getString("short_text"));
                        parkingSpot.setDiscountCode(discountJSONObj.getString("code"));
                    } catch (JSONException exception) {
                        // A missing discount object gives a regular price of -1 and empty texts,
                        // the same values used when selection is off.
                        if (!RegexUtils.extractMatch(exception.getMessage(),
                            "(No value for discount)", false).equals("")) {
                            parkingSpot.setRegularPrice(-1);
                            parkingSpot.setDiscountStr("");
                            parkingSpot.setDiscountShortText("");
                            parkingSpot.setDiscountCode("");
                        } else {
                            return new String[]{"", "[parkings]Discount: "
                                + exception.getMessage(), ""};
                        }
                    }

                    // Reservable spots show the coupon price instead of the regular price
                    if (!parkingSpot.getRsvUrl().equals("")) {
                        // Only spots with a non-empty reservation URL enter this block; the
                        // provider decides which fixed texts are set, one provider getting only a
                        // short text and every other provider getting the full coupon description
                        // and code.
                        String discountStr;
                        String discountShortText;
                        String discountCode;
                        if (parkingSpot.getReservationProvider().equals("akippa")) {
                            discountStr = "";
                            discountShortText = "5000円以上買い物";
                            discountCode = "";
                        } else {
                            discountStr = "クーポン「初めての利用者限定 最大1000円引き」"
                                + "を利用できます。\n\n＜対象＞\nBLUUで初めて予約される方"
                                + "限定です\n\n＜クーポン利用方法＞\nBLUUの予約画面で、"
                                + "下記クーポンコードを入力してください。";
                            discountShortText = "クーポン利用価格";
                            discountCode = "J6R2D2C3P0";
                        }
                        // The listed price moves into the regular price and the shown price
                        // becomes "0"; for example a price of "800" ends as regular price 800 and
                        // price "0". The price must be an integer string here, and the zero makes
                        // reservable spots sort first in the price sort.
                        parkingSpot.setRegularPrice(Integer.parseInt(parkingSpot.getPrice()));
                        parkingSpot.setPrice(String.valueOf(0));
                        parkingSpot.setDiscountStr(discountStr);
                        parkingSpot.setDiscountShortText(discountShortText);
                        parkingSpot.setDiscountCode(discountCode);
                    }
                    // Set for every spot while selection is on, so the flag is true whenever
                    // selection is enabled and the list is non-empty.
                    discountPriceFlag = true;
                }

                parkingSpotList.add(parkingSpot);

                // The box is widened with coordinates read again from the JSON, the same values
                // already stored on the spot.
                if (maxLat < parkingJSONObj.getDouble("lat")) {
                    maxLat = parkingJSONObj.getDouble("lat");
                }
                if (minLat > parkingJSONObj.getDouble("lat")) {
                    minLat = parkingJSONObj.getDouble("lat");
                }
                if (maxLng < parkingJSONObj.getDouble("lng")) {
                    maxLng = parkingJSONObj.getDouble("lng");
                }
                if (minLng > parkingJSONObj.getDouble("lng")) {
                    minLng = parkingJSONObj.getDouble("lng");
                }
            }
            // Stored only after every element parsed, so an aborted parse does not store a partial
            // list through this call.
            LocationData.setParkings(parkingSpotList);

            String openBrowserFlag = "";
            if (parkingSpotList.size() > 0) {
                openBrowserFlag = "有";
                // The map is fitted only when spots exist, using the search centre and the box
                // gathered in the loop.
                MapTop.fitMapBounds(lat, lng,
                    maxLat, minLat, maxLng, minLng, 1);
            }

            // Sorting runs after setParkings because sortDiscountParkings reads and replaces the
            // list held by LocationData.
            if (AppState.isSelectable() && discountPriceFlag) {
                sortDiscountParkings();
            }
            return new String[]{"", "", openBrowserFlag};
        } catch (JSONException exception) {
            // log discards its text, so the failure reaches callers only through the returned
            // second slot.
            log("JsonException-2\n" + "err: " + exception.getMessage());
            return new String[]{"", exception.getMessage(), ""};
        }
    }

    /**
     * Returns a code slot and a message slot: "err1" for null input, "err2" for text that is not
     * JSON, a combined error from the root or a post, "err3" when some post reported an error
     * number or string, and two empty strings on full success. Posts are appended to
     * arrResultPostHistory, which is never cleared here, so entries added before an early return
     * stay in it.
     */
    public static String[] parsePostHistory(String jsonStr, ArrayList arrResultPostHistory) {
        if (jsonStr == null) {
            return new String[]{"err1", ""};
        }

        try {
            JSONObject rootObj;
            try {
                // Only this first parse maps to "err2"; later JSON errors reach the outer catch
                // and come back as a message in slot 1.
                rootObj = new JSONObject(jsonStr);
            } catch (JSONException exception) {
                return new String[]{"err2", ""};
            }

            log("result: " + jsonStr);

            // The long key name is tried first and the short one only when it is absent or null,
            // since extractField returns two empty slots in exactly those cases.
            String[] retChkErr = extractField(rootObj, "errorNum");
            if (retChkErr[0].equals("") && retChkErr[1].equals("")) {
                retChkErr = extractField(rootObj, "errNum");
            }
            String[] retChkErrStr = extractField(rootObj, "errorStr");
            if (retChkErrStr[0].equals("") && retChkErrStr[1].equals("")) {
                retChkErrStr = extractField(rootObj, "errStr");
            }
            // After combining, slot 0 holds any reported error as the error string followed by the
            // bracketed error number, and slot 1 holds a failure to read either field; either one
            // stops the parse below.
            retChkErr = combineErrors(retChkErr, retChkErrStr);

            if (!retChkErr[0].equals("") || !retChkErr[1].equals("")) {
                log("retChkErr[0]: " + retChkErr[0] + ", retChkErr[1]: " + retChkErr[1]);
                return retChkErr;
            }

            boolean fatalFlag = false;
            // Each key of postHistory is a post ID, visited in the order keys() yields them.
            JSONObject postHistoryJSONObj = rootObj.getJSONObject("postHistory");
            Iterator<String> iterator = postHistoryJSONObj.keys();
            while (iterator.hasNext()) {
                String postID = iterator.next();
                JSONObject postDataJSONObj = postHistoryJSONObj.getJSONObject(postID);
                log("postData: " + postDataJSONObj.toString());

                LocalPost localPost = new LocalPost();
                String[] retChkPostErrNum = extractField(postDataJSONObj, "errorNum");
                if (retChkPostErrNum[0].equals("") && retChkPostErrNum[1].equals("")) {
                    retChkPostErrNum = extractField(postDataJSONObj, "errNum");
                }

                String[] retChkPostErrStr = extractField(postDataJSONObj, "errorStr");
                if (retChkPostErrStr[0].equals("") && retChkPostErrStr[1].equals("")) {
                    retChkPostErrStr = extractField(postDataJSONObj, "errStr");
                }
                String[] retChkPostErr = combineErrors(retChkPostErrNum, retChkPostErrStr);

                log("retChkPostErr#0: " + retChkPostErr[0] + ", 1: " + retChkPostErr[1]);
                // A failure to read a post's error fields stops the whole parse and returns that
                // failure at once.
                if (!retChkPostErr[1].equals("")) {
                    log("retChkErr[1]: " + retChkErr[1]);
                    return retChkPostErr;
                }
                // A post that reports an error sets fatalFlag and records its code and message on
                // its LocalPost; continue then skips the add below, so such a post is not
                // appended.
                if (!retChkPostErr[0].equals("")) {
                    log("retChkPostErr[0]: " + retChkPostErr[0]);
                    log("postID: " + postID);
                    fatalFlag = true;
                    // The error number must be an integer string when present; an empty one gives
                    // code 0.
                    localPost.setErrorCode(retChkPostErrNum[0].equals("") ? 0
                        : Integer.parseInt(retChkPostErrNum[0]));
                    localPost.setErrorMessage(retChkPostErrStr[0].equals("") ? ""
                        : retChkPostErrStr[0]);
                    continue;
                } else {
                    // failedInfo gathers read failures for every field of this post; the first
                    // failure gets the post ID and a colon in front, later ones are appended after
                    // it, and any failure at all ends the parse at the check below.
                    String failedInfo = "";
                    String[] retChkData = extractField(postDataJSONObj, "statusDetail");
                    String statusDetail = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo += retChkData[1];
                    }
                    if (!failedInfo.equals("")) {
                        failedInfo = postID + ": " + failedInfo;
                    }

                    retChkData = extractField(postDataJSONObj, "pid");
                    String pid = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "lat");
                    String lat = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "lng");
                    String lng = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "capacity");
                    String capacity = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "capacity_opt");
                    String capacityOpt = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "memo");
                    String memo = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "pName");
                    String pName = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "pAddress");
                    String pAddress = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "pLat");
                    String pLat = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    retChkData = extractField(postDataJSONObj, "pLng");
                    String pLng = retChkData[0];
                    if (!retChkData[1].equals("")) {
                        failedInfo = failedInfo.equals("")
                            ? postID + ": " + failedInfo + retChkData[1]
                            : failedInfo + retChkData[1];
                    }

                    // For example, if reading memo and pLat both fail, the message is the post ID,
                    // a colon, then both exception texts run together.
                    if (!failedInfo.equals("")) {
                        return new String[]{"", "err[chkData1..11]: " + failedInfo};
                    }

                    // Every field read succeeded by this point; empty text fields are stored as
                    // the string "null" and empty numeric fields as 0 or 0.0, while postedType,
                    // status and the timestamp are read directly and a missing one throws into the
                    // outer catch.
                    localPost.setPostId(postID);
                    localPost.setPostedType(postDataJSONObj.getInt("postedType"));
                    localPost.setStatus(postDataJSONObj.getInt("status"));
                    localPost.setComment(statusDetail.equals("") ? "null" : statusDetail);
                    localPost.setPostedTime(
                        postDataJSONObj.getLong("postedTime_UNIX_TIMESTAMP"));
                    localPost.setPid(pid.equals("") ? "null" : pid);
                    // Non-empty coordinates and capacities must parse as numbers; extractField
                    // only checked that they could be read as strings.
                    localPost.setLat(lat.equals("") ? 0.0 : Double.parseDouble(lat));
                    localPost.setLng(lng.equals("") ? 0.0 : Double.parseDouble(lng));
                    localPost.setCapacity(capacity.equals("") ? 0 : Integer.parseInt(capacity));
                    localPost.setCapacityOpt(capacityOpt.equals("") ? 0
                        : Integer.parseInt(capacityOpt));
                    localPost.setMemo(memo.equals("") ? "null" : memo);
                    localPost.setTitle(pName.equals("") ? "null" : pName);
                    localPost.setAddress(pAddress.equals("") ? "null" : pAddress);
                    localPost.setPLat(pLat.equals("") ? 0.0 : Double.parseDouble(pLat));
                    localPost.setPLng(pLng.equals("") ? 0.0 : Double.parseDouble(pLng));

                    // Each call stores its own image list on localPost, signboard images first and
                    // panorama images second.
                    attachImages(postDataJSONObj, "photo_signboard_s", localPost);
                    attachImages(postDataJSONObj, "photo_panorama_s", localPost);
                }

                log("setImageURL-10");
                arrResultPostHistory.add(localPost);
                log("setImageURL-11");
            }

            log("--- arrResultPostHistory ---");
            // Walks every entry in the caller's list, including entries that were there before
            // this call, only to build log lines.
            Iterator element = arrResultPostHistory.iterator();
            while (element.hasNext()) {
                LocalPost localPost = (LocalPost) element.next();
                log("postID: " + localPost.getPostId());
                log("postedType: " + localPost.getPostedType());
                log("status: " + localPost.getStatus());
                log("statusDetail: " + localPost.getComment());
                log("postedTime_UNIX_TIMESTAMP: " + localPost.getPostedTime());
                log("pid: " + localPost.getPid());
                log("lat: " + localPost.getLat());
                log("lng: " + localPost.getLng());
                log("capacity: " + localPost.getCapacity());
                log("capacity_opt: " + localPost.getCapacityOpt());
                log("memo: " + localPost.getMemo());
                log("pName: " + localPost.getTitle());
                log("pAddress: " + localPost.getAddress());
                log("pLat: " + localPost.getPLat());
                log("pLng: " + localPost.getPLng());
                log("\n-- Image Data --");

                int i;
                for (i = 0; i < localPost.getSignboardImages().size(); ++i) {
                    log("signboard-" + i + ": " + ((PostImage) localPost.getSignboardImages().get(i)).getUrl());
                }
                for (i = 0; i < localPost.getPanoramaImages().size(); ++i) {
                    log("panorama-" + i + ": " + ((PostImage) localPost.getPanoramaImages().get(i)).getUrl());
                }
            }

            // Reached only when no post aborted the parse; one post with a reported error turns
            // the overall result into "err3" even though the other posts were appended.
            if (fatalFlag) {
                return new String[]{"err3", ""};
            }
            return new String[]{"", ""};
        } catch (JSONException exception) {
            return new String[]{"", "err[anlPostHistory]: " + exception.getMessage()};
        }
    }

    /**
     * True only when the text parses and its "status" string is exactly "OK"; a missing key or
     * malformed JSON gives false.
     */
    public static boolean isStatusOk(String jsonStr) {
        try {
            JSONObject rootObj = new JSONObject(jsonStr);
            return rootObj.getString("status").equals("OK");
        } catch (JSONException exception) {
            return false;
        }
    }

    /**
     * Returns the value and an error message: a literal "null" string, a missing key and a JSON
     * null all give two empty slots, so callers cannot tell them apart; any other JSONException
     * gives an empty value plus the exception text.
     */
    private static String[] extractField(JSONObject obj, String key) {
        try {
            String value = obj.getString(key);
            return new String[]{value.equals("null") ? "" : value, ""};
        } catch (JSONException exception) {
            log("checkError#e: " + exception.getMessage());
            if (!RegexUtils.extractMatch(exception.getMessage(), "(^No value for.*?)",
                false).equals("")) {
                return new String[]{"", ""};
            }
            if (!RegexUtils.extractMatch(exception.getMessage(), "(^Value (?:at .*? )?is null)",
                false).equals("")) {
                return new String[]{"", ""};
            }
            return new String[]{"", exception.getMessage()};
        }
    }

    /**
     * Splits on single spaces, so two spaces in a row produce an empty token.
     */
    private static String[] splitTokens(String text) {
        return text.split(" ");
    }

    /**
     * Drops the first three characters of the pid and parses the rest, so "pid0042" would give 42;
     * the pid must be longer than three characters with only digits after them, or an unchecked
     * exception escapes the JSONException handlers.
     */
    private static int parseParkingNumber(String pid) {
        return Integer.parseInt(pid.substring(3, pid.length()));
    }

    /**
     * Messages built by callers are dropped here, so no log call changes state or output.
     */
    private static void log(String message) {
        // Debug logging is disabled.
    }

    /**
     * Merges a number lookup (primary) with a string lookup (secondary). A read failure in either
     * wins, primary first, and is returned in slot 1; otherwise slot 0 becomes the string followed
     * by the bracketed number, so number "12" with string "Bad token" gives "Bad token[12]", "12"
     * alone gives "[12]", and both empty give "".
     */
    private static String[] combineErrors(String[] primary, String[] secondary) {
        if (!primary[1].equals("")) {
            return new String[]{"", primary[1]};
        }
        if (!secondary[1].equals("")) {
            return new String[]{"", secondary[1]};
        }
        if (primary[0] == null && secondary[0] == null && primary[0].equals("") && secondary[0].equals("")) {
            return new String[]{"", ""};
        }
        String errorNum01 = "";
        String errorNum02 = "";
        if (!primary[0].equals("")) {
            errorNum02 = "[" + primary[0] + "]";
        }
        if (!secondary[0].equals("")) {
            errorNum01 = secondary[0];
        }
        return new String[]{errorNum01 + errorNum02, ""};
    }

    /**
     * Reads the URL array under shotType into PostImage entries named shotType, an underscore and
     * the position, such as "photo_panorama_s_0". Any key other than photo_signboard_s is stored
     * as the panorama list. Returns "OK" on success and an exception message on failure.
     */
    private static String attachImages(JSONObject postData, String shotType, LocalPost localPost) {
        ArrayList<PostImage> postImageList = new ArrayList<PostImage>();
        log("setImageURL-1");
        try {
            JSONArray shotURLsArray = postData.getJSONArray(shotType);
            log("setImageURL-6");
            for (int i = 0; i < shotURLsArray.length(); ++i) {
                PostImage postImage = new PostImage();
                String url;
                try {
                    postImage.setName(shotType + "_" + i);
                    url = shotURLsArray.getString(i);
                    postImage.setUrl(url);
                } catch (JSONException exception) {
                    // A bad element returns before the list is stored, so localPost keeps whatever
                    // image list it had.
                    return exception.getMessage();
                }
                log("setImageURL-7");
                postImageList.add(postImage);
            }
            log("setImageURL-8");
            if (shotType.equals("photo_signboard_s")) {
                localPost.setSignboardImages(postImageList);
            } else {
                localPost.setPanoramaImages(postImageList);
            }
            log("setImageURL-9");
            return "OK";
        } catch (JSONException exception) {
            log("setImageURL-2");
            // A missing key or a JSON null array counts as no images: the stored list then holds
            // one empty PostImage rather than none, and the method returns "". Any other failure
            // returns the message and stores nothing.
            boolean isNoValueFlag = false;
            if (!RegexUtils.extractMatch(exception.getMessage(), "(^No value for.*?)",
                false).equals("")) {
                isNoValueFlag = true;
                log("setImageURL-3");
            }
            if (!RegexUtils.extractMatch(exception.getMessage(), "(^Value (?:at .*? )?is null)",
                false).equals("")) {
                log("setImageURL-4");
            } else if (!isNoValueFlag) {
                return exception.getMessage();
            }

            postImageList.add(new PostImage());
            if (shotType.equals("photo_signboard_s")) {
                localPost.setSignboardImages(postImageList);
            } else {
                localPost.setPanoramaImages(postImageList);
            }
            log("setImageURL-5");
            return "";
        }
    }

    /**
     * Re-ranks the spots held by LocationData and replaces them with freshly built copies ordered
     * by rank, with indexes renumbered from 0.
     */
    private static void sortDiscountParkings() {
        try {
            // Collections.sort throws IllegalArgumentException when it detects a comparator
            // breaking its contract; the error is reported and work continues with the list as the
            // sort left it.
            Collections.sort(LocationData.getParkings(), new DiscountPriceComparator());
        } catch (IllegalArgumentException exception) {
            DialogHelper.reportError("AnalyzeJSON", "sortDiscount()", ""
                    , "DiscountPriceComparator() Sort Error -> Condition LatLng: "
                    , exception.getMessage());
        }

        ArrayList<ParkingSpot> parkingSpotList = new ArrayList<ParkingSpot>();
        for (ParkingSpot parkingSpot : LocationData.getParkings()) {
            // rank ends as 1 plus the number of spots with a strictly lower price; the spot itself
            // never counts, as its price is not lower than its own. Prices 0, 500, 500 and 800
            // give ranks 1, 2, 2 and 4. A spot whose own price is null is counted against every
            // spot, itself included, and ends at list size plus 1.
            int rank = 1;
            int maxPriceGap = 0;
            int priceGap;
            int distanceRank;
            for (ParkingSpot comparisonTarget : LocationData.getParkings()) {
                distanceRank = rank;
                if (parkingSpot.getPrice() == null
                    || comparisonTarget.getPrice() != null
                    && Integer.parseInt(parkingSpot.getPrice())
                    > Integer.parseInt(comparisonTarget.getPrice())) {
                    distanceRank = rank + 1;
                }

                // The price-gap part runs only when both spots have a gap; a null own gap leaves
                // maxPriceGap at 0.
                if (parkingSpot.getPriceGap() == null) {
                    rank = distanceRank;
                    continue;
                }

                rank = distanceRank;
                if (comparisonTarget.getPriceGap() != null) {
                    priceGap = Integer.parseInt(comparisonTarget.getPriceGap())
                        - Integer.parseInt(parkingSpot.getPriceGap());
                    rank = distanceRank;
                    // maxPriceGap becomes the largest amount by which this spot's gap exceeds
                    // another spot's; an own gap of 300 against others of 100 and 250 ends at 200,
                    // and the spot with the smallest gap keeps 0. The rank is not changed in this
                    // branch.
                    if (priceGap < 0) {
                        rank = distanceRank;
                        if (maxPriceGap < Integer.parseInt(parkingSpot.getPriceGap())
                            - Integer.parseInt(comparisonTarget.getPriceGap())) {
                            maxPriceGap = Integer.parseInt(parkingSpot.getPriceGap())
                                - Integer.parseInt(comparisonTarget.getPriceGap());
                        }
                    }
                }
            }

            // A new ParkingSpot is built rather than editing the original, holding the computed
            // rank and max price gap plus every field copied below; the index is left to the
            // renumbering further down.
            ParkingSpot discountParkingSpot = new ParkingSpot();
            // RankCalculator receives both the spot and the price-based rank, and its result
            // becomes the rank string that RankComparator later parses as an integer.
            discountParkingSpot.setRank(RankCalculator.calculateRank(parkingSpot, rank));
            discountParkingSpot.setPriceGap(String.valueOf(maxPriceGap));
            discountParkingSpot.setLatitude(parkingSpot.getLatitude());
            discountParkingSpot.setLongitude(parkingSpot.getLongitude());
            discountParkingSpot.setPrice(parkingSpot.getPrice());
            discountParkingSpot.setPidString(parkingSpot.getPidString());
            discountParkingSpot.setName(parkingSpot.getName());
            discountParkingSpot.setAddress(parkingSpot.getAddress());
            discountParkingSpot.setNote(parkingSpot.getNote());
            discountParkingSpot.setOpenHours(parkingSpot.getOpenHours());
            discountParkingSpot.setCapacity(parkingSpot.getCapacity());
            discountParkingSpot.setId(parkingSpot.getId());
            discountParkingSpot.setDistance(parkingSpot.getDistance());
            discountParkingSpot.setDistanceRank(parkingSpot.getDistanceRank());
            discountParkingSpot.setCategory(parkingSpot.getCategory());
            discountParkingSpot.setPriceState(parkingSpot.getPriceState());
            discountParkingSpot.setSource(parkingSpot.getSource());
            discountParkingSpot.setFvLast(parkingSpot.getFvLast());
            discountParkingSpot.setFullStatus(parkingSpot.getFullStatus());
            discountParkingSpot.setReservation(parkingSpot.getReservation());
            discountParkingSpot.setReservationProvider(parkingSpot.getReservationProvider());
            discountParkingSpot.setRsvUrl(parkingSpot.getRsvUrl());
            discountParkingSpot.setRegularPrice(parkingSpot.getRegularPrice());
            discountParkingSpot.setDiscountStr(parkingSpot.getDiscountStr());
            discountParkingSpot.setDiscountShortText(parkingSpot.getDiscountShortText());
            discountParkingSpot.setDiscountCode(parkingSpot.getDiscountCode());
            parkingSpotList.add(discountParkingSpot);
        }

        try {
            // Collections.sort is stable, so spots whose ranks compare equal keep the order left
            // by the price sort; a contract error is reported as above.
            Collections.sort(parkingSpotList, new RankComparator());
        } catch (IllegalArgumentException exception) {
            DialogHelper.reportError("AnalyzeJSON", "sortDiscount()"
                , "", "RankComparator() Sort Error", exception.getMessage());
        }

        // Indexes are renumbered to match the new order, starting at 0.
        int index = 0;
        for (ParkingSpot parkingSpot : parkingSpotList) {
            parkingSpot.setIndex(index);
            ++index;
        }

        // The previously stored list is emptied and the list of copies is stored in its place.
        LocationData.getParkings().clear();
        LocationData.setParkings(parkingSpotList);
    }
}
