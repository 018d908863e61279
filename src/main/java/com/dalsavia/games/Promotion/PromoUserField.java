/*
 * Names one user field by game id, bsbId and field name, and turns a list of these into a JSON
 * array for sending.
 */
package com.dalsavia.games.Promotion;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoUserField {
	
	@SerializedName("gameId")
	String gameId;
	
	@SerializedName("bsbId")
	String bsbId;
	
	@SerializedName("field")
	String field;

	public PromoUserField(String gameId, String bsbId, String field) {
		super();
		this.gameId = gameId;
		this.bsbId = bsbId;
		this.field = field;
	}
	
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
	
	/**
	 * Example: one PromoUserField("g1","b1","score") becomes
	 * [{"gameId":"g1","bsbId":"b1","field":"score"}]; returns null if serialization throws.
	 */
	static String getJsonListdata(List<PromoUserField> ttrGuFieldKeys){
		String jsonData = null;
		try{
			Gson gson = new Gson();
			jsonData = gson.toJson(ttrGuFieldKeys);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonData;
	}
	
}
