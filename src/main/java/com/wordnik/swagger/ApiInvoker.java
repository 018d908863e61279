/*
 * A shared singleton that runs API calls and converts JSON. invokeAPI builds the query string,
 * hands the body and headers to a new NetworkHandler, and dispatches on the method name. The
 * static deserialize and serialize methods use JsonUtil's mapper. Failures come back as
 * ApiException, with code 500 for conversion errors and 700 for anything thrown during invokeAPI's
 * request.
 */
package com.wordnik.swagger;

import android.util.Log;

import com.fasterxml.jackson.databind.JavaType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiInvoker {
	
	private static ApiInvoker INSTANCE = new ApiInvoker();
	
	private Map<String, String> defaultHeaderMap = new HashMap<String, String>();
	
	public static final String TAG = "APIINVOKER";
	
	public static ApiInvoker getInstance() {
		return INSTANCE;
	}
	
	public void addDefaultHeader(String key, String value) {
		defaultHeaderMap.put(key, value);
	}
	
	public String escapeString(String str) {
		if (str == null) return str;
		else return URLEncoder.encode(str);
	}
	
	public static Object deserialize(String json, String containerType, Class cls) throws ApiException {
		Log.v(TAG, "Deserializing: "+json);
		try{
	       	String parsedJson = json;
	        // The container name "List" produces a List whose elements are typed as cls. Any other
	        // container name falls through to the single-object cases.
	        if("List".equals(containerType)) {
	        	JavaType typeInfo = JsonUtil.getJsonMapper().getTypeFactory().constructCollectionType(List.class, cls);
	        	return JsonUtil.getJsonMapper().readValue(parsedJson, typeInfo);
	        }
	        else if(String.class.equals(cls)) {
	        	// String targets skip JSON parsing and only strip one pair of surrounding quotes,
	        	// so "\"abc\"" becomes abc with any inner escapes left as they are. The length
	        	// check stops a lone quote from counting as both ends.
	        	if(parsedJson != null && parsedJson.startsWith("\"") && parsedJson.endsWith("\"") && parsedJson.length() > 1)
	        		parsedJson = parsedJson.substring(1, parsedJson.length() - 1);
	        	return parsedJson;
	        }
	        else {
	            return JsonUtil.getJsonMapper().readValue(parsedJson, cls);
	        }
	 	}
	 	catch(Exception e) {
	 		// Every failure, including mapper parse errors, becomes code 500 carrying the original
	 		// message.
	 		throw new ApiException(500, e.getMessage());
	 	}
	}
	
	public static String serialize(Object obj) throws ApiException {
		try {
			// null input gives null rather than the JSON text "null".
			if (obj != null)
				return JsonUtil.getJsonMapper().writeValueAsString(obj);
			else 
				return null;
		}
		catch (Exception e) {
			throw new ApiException(500, e.getMessage());
		}
	}

        /**
         * Only Map input produces output. Pairs with a null key or value are skipped, and count
         * places "&" only between kept pairs. For example, {a=1, b=null, c="x y"} gives
         * "a=1&c=x+y", because URLEncoder turns a space into "+".
         */
        public static String serializeURLEncoded(Object obj) throws ApiException {
                try {
                        Map<String, String> params = new HashMap<String, String>();
                        if(obj != null && obj instanceof Map) {
                            StringBuilder ret = new StringBuilder();
                            Map<?,?> mobj = (Map<?,?>)obj;
                            int count = 0;
                            for (Object key: mobj.keySet()) {
                                Object value = mobj.get(key);
                                if(key != null && value != null) {
                                    if(count >= 1) ret.append("&");
                                    ret.append(URLEncoder.encode(key.toString(), "UTF-8"));
                                    ret.append("=");
                                    ret.append(URLEncoder.encode(value.toString(), "UTF-8"));
                                    params.put(key.toString(), value.toString());
                                    count++;
                                }
                            }
                            return ret.toString();
                        }
                        else {
                            return null;
                        }
                }
                catch (Exception e) {
                        throw new ApiException(500, e.getMessage());
                }
        }

	public String invokeAPI(String host, String path, String method, Map<String, String> queryParams, Object body, Map<String, String> headerParams) throws ApiException {
		StringBuilder query = new StringBuilder();
		// queryParams must not be null. Pairs with null values are left out, and the first kept
		// pair gets "?" while later ones get "&".
		for(String key : queryParams.keySet()) {
			String value = queryParams.get(key);
			if (value != null){
				if(query.toString().length() == 0)
					query.append("?");
				else
					query.append("&");
				query.append(escapeString(key)).append("=").append(escapeString(value));
			}
		}

		String querystring = query.toString();
		
		NetworkHandler netHandle = new NetworkHandler();
        netHandle.setBody(body);
        netHandle.setHeaderParams(headerParams);
        // The handler receives the raw map as well, even though the escaped query is already part
        // of url.
        netHandle.setQueryParams(queryParams);
        String url =  host + path + querystring;
		try {
			Log.v(TAG, host + path +querystring);
		    String response = null;
		    if("GET".equals(method)) 
		        response = netHandle.doGet(url);
		    else if("POST".equals(method)) 
		        response = netHandle.doPost(url);
		    else if("PUT".equals(method)) 
		        response = netHandle.doPut(url);
		    else if("DELETE".equals(method)) 
		        response = netHandle.doDelete(url);
		    else
		        throw new ApiException(500, "unknown method type " +method);
	       	// An unknown method throws inside this try block, so its 500 is caught below and
	       	// rethrown as 700.
	       	return response;
	    }
	 	catch(Exception e) {
	 		// I/O failures from the handler, and the unknown-method case, both leave with code
	 		// 700.
	 		throw new ApiException(700, e.getMessage());
	 	}
		
	}

}
