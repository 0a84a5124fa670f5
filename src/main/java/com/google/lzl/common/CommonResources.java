/*
 * Turns the server's configuration array into typed settings. obtain walks items shaped {"key":
 * name, "value": value}. set handles the two distance lists itself and otherwise matches the key
 * to a field of the same name by reflection, converting the value to int or String. Unknown keys
 * and malformed values leave the defaults in place, so a fresh instance or obtain(null) still
 * yields usable settings.
 */
package com.google.lzl.common;

import com.google.lzl.data.SearchDistanceParam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的配置，数组每项为 {"key":名称,"value":值}
 */
public class CommonResources {

	private String helpUrl = "";
	private String agreementUrl = "";
	private String insureUrl = "";
	private String insureOtherUrl = "";
	private String aboutUsUrL = "";
	private String praiseRecommendUrl = "";
	private String userAuthUrl = "";
	private String twoDimensionUrl = "";
	private String praiseDriverUrl = "";
	private String praiseCarUrl = "";
	private String praiseGoodsUrl = "";
	private String serverMapUrl = "";
	private String weatherUrl = "";
	private String praiseCarPic = "";
	private String praiseGoodsPic = "";
	private String praiseDriverPic = "";
	/**
	 * These defaults hold until an item whose key exactly equals the field name overrides them,
	 * e.g. "slideMaxSize".
	 */
	private int firstQuerySize = 100;
	private int slideMaxSize = 30;
	private int autoRefreshIntervalTime = 60;
	private int switchIntervalTime = 40;
	/**
	 * refreshIntervalTime has no initializer, so it stays 0 unless the server sends it.
	 */
	private int refreshIntervalTime;
	private int callPhoneActionLog = 1;
	private int sortAcitonLog = 1;
	private int nearbyGasStationSearchRange = 5000;
	private int nearbyHignWaySearchRange = 5000;
	private int nearbyAccommodationSearchRange = 5000;
	private int nearbyHignRestaurantRange = 5000;
	private int nearbyBathSearchRange = 5000;
	private int nearbyBankSearchRange = 5000;
	private List<SearchDistanceParam> startDistances = new ArrayList<SearchDistanceParam>();
	private List<SearchDistanceParam> destDistances = new ArrayList<SearchDistanceParam>();
	/**
	 * Until configuration arrives, both defaults are a built-in 300 option marked as default.
	 */
	private SearchDistanceParam startDistanceDefaultValue = defaultDistance();
	private SearchDistanceParam destDistanceDefaultValue = defaultDistance();

	public static CommonResources obtain(JSONArray data) {
		CommonResources res = new CommonResources();
		// With null data the loop never runs and every field keeps its default.
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			// Items without a value are skipped. An item without a key throws inside the try below
			// and is logged.
			if (item == null || !item.has("value")) {
				continue;
			}
			try {
				// A failure on one item is logged and the remaining items are still applied.
				res.set(item.getString("key"), item.get("value"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	private void set(String key, Object value) throws Exception {
		if (key.equals("startDistances") || key.equals("destDistances")) {
			List<SearchDistanceParam> list = parseDistances(value);
			// The last item with isDefault 1 wins, otherwise the first item, and an empty list
			// falls back to the built-in option. For example, [a:0, b:1, c:1] picks c, and [a:0,
			// b:0] picks a.
			SearchDistanceParam def = list.isEmpty() ? defaultDistance() : list.get(0);
			for (SearchDistanceParam p : list) {
				if (p.getIsDefault() == 1) {
					def = p;
				}
			}
			// The list and its default are replaced together, so the default always comes from the
			// current list or the built-in option.
			if (key.equals("startDistances")) {
				startDistances = list;
				startDistanceDefaultValue = def;
			} else {
				destDistances = list;
				destDistanceDefaultValue = def;
			}
			return;
		}
		Field field;
		try {
			// Keys that match no declared field are ignored.
			field = CommonResources.class.getDeclaredField(key);
		} catch (NoSuchFieldException e) {
			return;
		}
		// int fields parse the value's text after trimming, so " 60 " becomes 60. Non-numeric text
		// throws; obtain catches it and the field keeps its old value. Fields of other types are
		// not assigned here.
		if (field.getType() == int.class) {
			field.setInt(this, Integer.parseInt(value.toString().trim()));
		} else if (field.getType() == String.class) {
			// String fields take the text of any value, so the number 5 becomes "5".
			field.set(this, value.toString());
		}
	}

	private static List<SearchDistanceParam> parseDistances(Object value) throws JSONException {
		// The value may be a JSON array or a string holding one.
		JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
		List<SearchDistanceParam> list = new ArrayList<SearchDistanceParam>();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element throws and aborts the whole list; obtain catches it and the
			// earlier list and default stay in place.
			JSONObject o = array.getJSONObject(i);
			SearchDistanceParam p = new SearchDistanceParam();
			// Missing properties become an empty string or 0, so an item without isDefault is
			// never chosen as the default by that flag.
			p.setDistance(o.optString("distance"));
			p.setDistanceDisplayText(o.optString("distanceDisplayText"));
			p.setIsDefault(o.optInt("isDefault"));
			list.add(p);
		}
		return list;
	}

	private static SearchDistanceParam defaultDistance() {
		SearchDistanceParam p = new SearchDistanceParam();
		p.setDistance("300");
		p.setDistanceDisplayText("300公里");
		p.setIsDefault(1);
		return p;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public String getAgreementUrl() {
		return agreementUrl;
	}

	public String getInsureUrl() {
		return insureUrl;
	}

	public String getInsureOtherUrl() {
		return insureOtherUrl;
	}

	public String getAboutUsUrL() {
		return aboutUsUrL;
	}

	public String getPraiseRecommendUrl() {
		return praiseRecommendUrl;
	}

	public String getUserAuthUrl() {
		return userAuthUrl;
	}

	public String getTwoDimensionUrl() {
		return twoDimensionUrl;
	}

	public String getPraiseDriverUrl() {
		return praiseDriverUrl;
	}

	public String getPraiseCarUrl() {
		return praiseCarUrl;
	}

	public String getPraiseGoodsUrl() {
		return praiseGoodsUrl;
	}

	public String getServerMapUrl() {
		return serverMapUrl;
	}

	public String getWeatherUrl() {
		return weatherUrl;
	}

	public String getPraiseCarPic() {
		return praiseCarPic;
	}

	public String getPraiseGoodsPic() {
		return praiseGoodsPic;
	}

	public String getPraiseDriverPic() {
		return praiseDriverPic;
	}

	public int getFirstQuerySize() {
		return firstQuerySize;
	}

	public int getSlideMaxSize() {
		return slideMaxSize;
	}

	public int getAutoRefreshIntervalTime() {
		return autoRefreshIntervalTime;
	}

	public int getSwitchIntervalTime() {
		return switchIntervalTime;
	}

	public int getRefreshIntervalTime() {
		return refreshIntervalTime;
	}

	public int getCallPhoneActionLog() {
		return callPhoneActionLog;
	}

	public int getSortAcitonLog() {
		return sortAcitonLog;
	}

	public int getNearbyGasStationSearchRange() {
		return nearbyGasStationSearchRange;
	}

	public int getNearbyHignWaySearchRange() {
		return nearbyHignWaySearchRange;
	}

	public int getNearbyAccommodationSearchRange() {
		return nearbyAccommodationSearchRange;
	}

	public int getNearbyHignRestaurantRange() {
		return nearbyHignRestaurantRange;
	}

	public int getNearbyBathSearchRange() {
		return nearbyBathSearchRange;
	}

	public int getNearbyBankSearchRange() {
		return nearbyBankSearchRange;
	}

	public List<SearchDistanceParam> getStartDistances() {
		return startDistances;
	}

	public List<SearchDistanceParam> getDestDistances() {
		return destDistances;
	}

	public SearchDistanceParam getStartDistanceDefaultValue() {
		return startDistanceDefaultValue;
	}

	public SearchDistanceParam getDestDistanceDefaultValue() {
		return destDistanceDefaultValue;
	}
}
