/*
 * Routes collection text and objects to the matching converter, by delimiters for text and by
 * runtime type for objects, and renders plain iterables as a bracketed list.
 */
package com.dalsavia.games.util.ducktype;

import java.util.Map;
import java.util.Set;

public class IterableConvertor {

	public static Iterable<?> valueOf(String value){
		Iterable<?> retVal = null;
		value = value.trim();
		if(value.startsWith("[") && value.endsWith("]")){
			retVal = ListConvertor.valueOf(value);
		}
		else if(value.startsWith("{") && value.endsWith("}")){
			retVal = (Iterable<?>) MapConvertor.valueOf(value);
		}
		else if(value.startsWith("<") && value.endsWith(">")){
			retVal = SetConvertor.valueOf(value);
		}
		
		return retVal;
	}
	
	/**
	 * The value must be a Map, a Set or another Iterable, or the cast fails. Elements are joined
	 * with ", ", and an empty iterable gives "[]".
	 */
	public static String valueOf(Object value){
		if(value instanceof Map){
			return MapConvertor.valueOf(value);
		}
		if(value instanceof Set){
			return SetConvertor.valueOf(value);
		}
		boolean isFirst = true;
		Iterable<?> ivalue = (Iterable<?>)value;
		StringBuffer result = new StringBuffer();
		result.append("[");
		for(Object ael: ivalue ){
			if(isFirst){
				isFirst = false;
			}
			else{
				result.append(", ");
			}
			result.append(DuckTypeConvertor.valueOf(ael));
		}
		result.append("]");
		return result.toString();
	}

}
