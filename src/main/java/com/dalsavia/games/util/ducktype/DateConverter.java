/*
 * Parses and formats timestamps in the yyyy-MM-dd'T'HH:mm:ss.SSSZ pattern, returning null on any
 * parse failure or unsupported type.
 */
package com.dalsavia.games.util.ducktype;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateConverter{

	public static Object valueOf(String value){
		Date date = null;
		try{
			// Every Z becomes +0000 so a UTC suffix fits the numeric-offset Z pattern letter; null
			// input also lands in the catch and gives null.
			value = value.replace("Z", "+0000");
			date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(value);
		}	
		catch(Exception exp){
			date = null;
		}
		return date;
	}
	
	public static String valueOf(Object value) {
		String retVal = null;
		if(value != null){
			Date date = null;
			if(value instanceof Calendar){
				date = ((Calendar) value).getTime();
			}
			else if(value instanceof Date){
				date = (Date) value;
			}
			else{
				return retVal;
			}
			retVal = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).format(date);
		}
		return retVal;
	}

}
