/*
 * Guesses a Java type for a string and renders objects back to text, the codec UserStorage uses
 * for stored tokens and aliases. Parsing walks classMap in insertion order, and the first target
 * class whose valueOf accepts the text wins. Rendering picks a converter class from the runtime
 * type and calls its static valueOf(Object) by reflection. The per-type converters call back into
 * this class for each element, so lists and arrays nest through the same rules.
 */
package com.dalsavia.games.util.ducktype;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DuckTypeConvertor {

	/**
	 * Keys are source types and values are the classes whose static valueOf is called. The order
	 * is the parse priority, so narrower integer types come before Long, and Float comes before
	 * Double.
	 */
	private static Map<Class<?>, Class<?>> classMap = new LinkedHashMap<Class<?>, Class<?>>();

	static {
		classMap.put(int.class, Integer.class);
		classMap.put(byte.class, Byte.class);
		classMap.put(short.class, Short.class);
		classMap.put(long.class, Long.class);
		classMap.put(BigInteger.class, BigInteger.class);
		classMap.put(float.class, Float.class);
		classMap.put(double.class, Double.class);
		classMap.put(BigDecimal.class, BigDecimal.class);
		classMap.put(boolean.class, Boolean.class);
		classMap.put(char.class, Character.class);
		classMap.put(Date.class, DateConverter.class);
		classMap.put(Set.class, SetConvertor.class);
		classMap.put(Map.class, MapConvertor.class);
		classMap.put(List.class, ListConvertor.class);
		classMap.put(Iterable.class, IterableConvertor.class);
		classMap.put(String.class, String.class);
	}

	/**
	 * A primitive key is first swapped for its boxed class. Float needs a dot and fewer than 8
	 * characters; Double needs a dot or an e and fewer than 16, so longer decimals fall through to
	 * BigDecimal. Parse errors from the reflected valueOf are swallowed and give null. String has
	 * no valueOf(String), so the String entry yields null here.
	 */
	private static Object valueOf(String value, Class<?> destClass){
		if(value == null || "".equals(value) || "null".equalsIgnoreCase(value)){
			return null;
		}
		Object retVal = null;
		if(destClass.isPrimitive()){
			destClass = classMap.get(destClass);
		}
		if(destClass.equals( Float.class)){
			if(!(value.indexOf('.') >= 0)){
				return null;
			}
			if(  value.length() >= 8){
				return null;
			}
		}
		if(destClass.equals( Double.class)){
			if(!(value.indexOf('.') >= 0 || value.toLowerCase().indexOf('e') >= 0)){
				return null;
			}
			if(  value.length() >= 16){
				return null;
			}
		}
		if( destClass.equals( Boolean.class) && !("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))){
			retVal = null;
		}
		else if( destClass.equals( BigDecimal.class)){
			if(!(value.indexOf('.') >= 0)){
				retVal = null;
			}		
			else{
				try{
					retVal = new BigDecimal(value);
				}
				catch(Exception exp){
				}															
			}
		}
		else if( destClass.equals( BigInteger.class)){
			try{
				retVal = new BigInteger(value);
			}
			catch(Exception exp){
			}															
		}
		else if( destClass.equals( Character.class)){
			if(value.length() == 1){
				retVal = value.charAt(0);
			}
		}
		else{
			try{
				Method valueOfMethod = destClass.getMethod("valueOf", String.class);
				int modifiers = valueOfMethod.getModifiers();
				if(Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)){
					retVal = valueOfMethod.invoke(null, value );
				}
				else{
					retVal = value;
				}
			}
			catch(NoSuchMethodException e0){
			}
			catch(IllegalArgumentException e1){
			}
			catch(IllegalAccessException e2){
			}
			catch(InvocationTargetException e3){
			}
		}
		return retVal;		
	}
	
	/**
	 * For "3000000000", Integer, Byte and Short parsing fail and Long succeeds. "1.5" gets null
	 * from the integer types and becomes Float 1.5. "true" passes Double's e check, but
	 * Double.valueOf throws, so Boolean takes it. The identity check skips a result that is just
	 * the input string, and text that no type accepts is returned unchanged.
	 */
	public static Object valueOf(String value){
		if(value == null || "".equals(value) || "null".equalsIgnoreCase(value)){
			return null;
		}
		Iterator<Class<?>> iter = classMap.keySet().iterator();
		Class<?> destClass, srcClass;
		Object newValue;
		while(iter.hasNext()){
			srcClass = iter.next();
			destClass = classMap.get(srcClass);
			newValue = valueOf(value, destClass);
			if(newValue != null && newValue != value){
				return newValue;
			}
		}
		return value;
	}

	public static String valueOf(Object value) {
		String retVal = null;
		if(value == null){
			return "null";
		}
		if(value instanceof String){
			if("".equals(value) || "null".equals(value)){
				return "null";
			}
		}
		Class<?> destClass = null;
		Class<?> srcClass = value.getClass();
		// These checks run in order and the later one wins, so a List or Set ends as Iterable and
		// goes through IterableConvertor, which passes Sets on to SetConvertor.
		if(value instanceof Set){
			srcClass = Set.class;
		}
		if(value instanceof Map){
			srcClass = Map.class;
		}
		if(value instanceof List){
			srcClass = List.class;
		}
		if(value instanceof Iterable){
			srcClass = Iterable.class;
		}
		destClass = classMap.get(srcClass);
		// arrays are detected by probing their first element
		try{
		// Only an array with at least one element passes this probe; an empty array or a non-array
		// throws here and keeps the class chosen above.
		Array.get(value, 0);
		destClass = ArraysConvertor.class;
		}catch(Exception exp){}
		if(value instanceof Date || value instanceof Calendar){
			srcClass = Date.class;
			destClass = DateConverter.class;
		}
		// Boxed numbers and Booleans map to null, and BigInteger and String map to themselves, so
		// all of them fall through to toString.
		if(destClass != null && destClass != srcClass){
			try{
				Method valueOfMethod = destClass.getMethod("valueOf", Object.class);
				int modifiers = valueOfMethod.getModifiers();
				if(Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)){
					return (String) valueOfMethod.invoke(null, value );
				}
			}
			catch(Exception exp){}
		}
		retVal = value.toString();
		return retVal;
	}
}
