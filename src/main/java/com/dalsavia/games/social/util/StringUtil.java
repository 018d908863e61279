/*
 * Static helpers that build strings: shortening long text for display, joining lists, arrays and
 * map values with a separator, and serializing user data lists to JSON with Gson.
 */
package com.dalsavia.games.social.util;

import com.dalsavia.games.client.model.GameUserData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtil {
	public static String summarize(String s) {
		// Only strings longer than 128 characters are cut: the first 63 and last 63 are kept
		// around "..", so a 200-character input becomes 128 characters.
		if (s != null && s.length() > 128) {
			return new StringBuilder(s.substring(0, 63))
			.append("..")
			.append(s.substring(s.length()-63)).toString();	
		} 
		return s;
	}
	
	public static String join(char del, List<String> listString) {
		if (listString==null) return null;
		if(!listString.isEmpty())
		{
			StringBuilder joinedString=new StringBuilder();
			for(String str : listString)
			{
				joinedString.append(str).append(del);
			}
			
			// The delimiter follows every element, so the last character is dropped: [a, b] with
			// ',' builds "a,b," and returns "a,b".
			return joinedString.toString().substring(0, joinedString.toString().length()-1);
		}else {
			return "";
		}
		
	}
	
	public static String join(char del, String[] arrString) {
		if (arrString==null) return null;
		if(arrString.length!=0)
		{
			StringBuilder joinedString=new StringBuilder();
			for(String str : arrString)
			{
				joinedString.append(str).append(del);
			}
			return joinedString.toString().substring(0, joinedString.toString().length()-1);
		}else {
			return "";
		}
		
	}
	
	public static String implodeArray(List<String> pieces, String glueString) {
		String output = "";
		if(pieces.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(pieces.get(0));
			for (int i=1; i<pieces.size(); i++) {
				sb.append(glueString);
				sb.append(pieces.get(i));
			}
			output = sb.toString();
		}
		return output;
	}

	public static String implodeArray(ArrayList<HashMap<String, String>> maps, String glueString) {
		String output = "";
		if(maps.size() > 0) {
			StringBuilder sb = new StringBuilder();
			// glue starts empty and becomes glueString after the first value, so separators fall
			// between values even across map boundaries; keys are dropped and order follows each
			// HashMap's iteration.
			String glue = "";
			for(HashMap<String, String> map: maps){
			    for (Map.Entry<String, String> mapEntry : map.entrySet()) {
			    	sb.append(glue);
					sb.append(mapEntry.getValue());
					glue = glueString;			    }
			}			
			output = sb.toString();
		}
		return output;
	}

	public static String List2Json(List<GameUserData> gameUserData) {
		Gson gson = new Gson();
		return gson.toJson(gameUserData);
	}

}
