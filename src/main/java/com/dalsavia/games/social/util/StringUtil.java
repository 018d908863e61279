package com.dalsavia.games.social.util;

import com.dalsavia.games.client.model.GameUserData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtil {
	public static String summarize(String s) {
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
	
	public static String implodeArray(List<String> builderstring, String glueString) {
		String output = "";
		if(builderstring.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(builderstring.get(0));
			for (int i=1; i<builderstring.size(); i++) {
				sb.append(glueString);
				sb.append(builderstring.get(i));
			}
			output = sb.toString();
		}
		return output;
	}

	public static String implodeArray(ArrayList<HashMap<String, String>> builderstring, String glueString) {
		String output = "";
		if(builderstring.size() > 0) {
			StringBuilder sb = new StringBuilder();
			String glue = "";
			for(HashMap<String, String> map: builderstring){
			    for (Map.Entry<String, String> mapEntry : map.entrySet()) {
			    	sb.append(glue);
					sb.append(mapEntry.getValue());
					glue = glueString;			    }
			}			
			output = sb.toString();
		}
		return output;
	}

	public static String List2Json(List<GameUserData> GameUserData) {
		Gson gson = new Gson();
		return gson.toJson(GameUserData);
	}

}
