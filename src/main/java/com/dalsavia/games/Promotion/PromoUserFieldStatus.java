/*
 * Parses a JSON array of user-field entries, each with game id, bsbId, field name and value, into
 * objects through the static getJsonListdata. Gson fills the fields directly, since no constructor
 * is declared.
 */
package com.dalsavia.games.Promotion;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PromoUserFieldStatus {

	@SerializedName("gameId")
	String gameId;

	@SerializedName("bsbId")
	String bsbId;
	
	@SerializedName("field")
	String field;
	
	@SerializedName("value")
	String value;

	String getGameId() {
		return gameId;
	}

	void setGameId(String gameId) {
		this.gameId = gameId;
	}

	String getBsbId() {
		return bsbId;
	}

	void setBsbId(String bsbId) {
		this.bsbId = bsbId;
	}

	String getField() {
		return field;
	}

	void setField(String field) {
		this.field = field;
	}

	String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}
	
	static List<PromoUserFieldStatus> getJsonListdata(String jsonSting){
		List<PromoUserFieldStatus> ttrGuFieldsStatus = null;
		try{
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds PromoUserFieldStatus
			// objects rather than generic maps.
			Type listType = new TypeToken<List<PromoUserFieldStatus>>() {}.getType();
			ttrGuFieldsStatus = gson.fromJson(jsonSting, listType);
			// Null or empty input makes fromJson return null, so size() throws; the exception is
			// caught and the method returns null, as it also does for malformed JSON.
			Log.d("PromoUserFieldStatus", "ttrGuFieldsStatus:" + ttrGuFieldsStatus.size());
		}catch(Exception e){
			e.printStackTrace();
		}
		return ttrGuFieldsStatus;
	}

}
