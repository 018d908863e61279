/*
 * Gson model that holds the promotion actions read from the actions JSON key and can look up one
 * action by its aid.
 */
package com.dalsavia.games.Promotion;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PromoData {
	@SerializedName("actions")	
	List<PromoAction> actions = new ArrayList<PromoAction>();
	public List<PromoAction> getActions() {
		return actions;
	}
	public void setActions(List<PromoAction> actions) {
		this.actions = actions;
	}
	@Override
	public String toString() {
		return "actions" + actions.size() + "-" +  actions.toString();
	}
	
	/**
	 * Linear search that returns the first match, or null when the id is null or nothing matches.
	 */
	public PromoAction getAction(String actionId) {
		if( actionId != null){
		for( PromoAction ac : actions){
			if(ac.getAid().equals(actionId))
				return ac;
		}
		}
		return null;
	}
	
	/**
	 * Serializes the data passed in, not this object; any Gson failure gives null.
	 */
	String getJsondata(PromoData data){
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	
}
