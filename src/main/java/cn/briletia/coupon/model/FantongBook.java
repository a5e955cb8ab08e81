/*
 * A serializable booking whose toString builds a JSONObject from its fields, giving eat_time as
 * text to the minute.
 */
package cn.briletia.coupon.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A table booking; toString gives the JSON sent to the server.
 */
public class FantongBook implements Serializable {
	private static final long serialVersionUID = 3040757342658021177L;
	public String bid;
	/**
	 * Set to the moment the object is created, so a caller must change it before sending.
	 */
	public Calendar eatTime = Calendar.getInstance();
	public int number;
	public int isRoom;// 0..3, 见FantongConfirmActivity.roomTypes
	public String booker;
	public int bookerSex;// 1:先生 2:女士
	public String bookerPhone;

	public FantongBook(String bid) {
		this.bid = bid;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("bid", bid);
			// A 24-hour pattern to the minute, so seven in the evening is written as 19:00 and
			// seconds are dropped.
			obj.put("eat_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
					.format(eatTime.getTime()));
			obj.put("number", number);
			obj.put("is_room", isRoom);
			// JSONObject.put with a null value removes the key, so a null booker or bookerPhone is
			// left out of the JSON.
			obj.put("booker", booker);
			obj.put("booker_sex", bookerSex);
			obj.put("booker_phone", bookerPhone);
		} catch (JSONException e) {
		}
		return obj.toString();
	}
}
