/*
 * Carries an activity id, status and message, and serializes them to JSON under the keys aid,
 * status and msg; getJsonData returns null if Gson fails.
 */
package com.dalsavia.games.Promotion;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PromoUIMessage {
	
	@SerializedName("aid")
	String aid;

	@SerializedName("status")
	String status;
	
	@SerializedName("msg")
	String msg;

	public PromoUIMessage(String aid, String status, String msg) {
		super();
		this.aid = aid;
		this.status = status;
		this.msg = msg;
	}
	
	String getAid() {
		return aid;
	}

	void setAid(String aid) {
		this.aid = aid;
	}

	String getStatus() {
		return status;
	}

	void setStatus(String status) {
		this.status = status;
	}

	String getMsg() {
		return msg;
	}

	void setMsg(String msg) {
		this.msg = msg;
	}
	
	/**
	 * Gson leaves out null fields by default, so an unset msg is omitted from the output rather
	 * than written as null.
	 */
	String getJsonData(){
		String jsonData = null;
		try{
			Gson gson = new Gson();			
			jsonData = gson.toJson(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonData;
	}
}
