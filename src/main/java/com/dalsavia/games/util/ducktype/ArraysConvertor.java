/*
 * Converts between arrays and a bracketed, comma-separated text form. Each element is written or
 * parsed by DuckTypeConvertor, which in turn sends non-empty arrays here, so nesting goes through
 * the same rules. For example, int[]{1, 2} becomes "[1, 2]", and "[1, 2]" parses back to an
 * Object[] of two Integers.
 */
package com.dalsavia.games.util.ducktype;

public class ArraysConvertor{

	/**
	 * Returns null unless the trimmed text is wrapped in square brackets. Elements are split at
	 * every comma with no notion of nesting. "[]" yields a one-element array holding null, because
	 * splitting an empty string gives one empty token, which DuckTypeConvertor maps to null.
	 */
	public static Object [] valueOf(String value){
		int i;
		value = value.trim();
		if(value.startsWith("[") && value.endsWith("]")){
			value = value.substring(1,value.length() - 1).trim();
			String tokens[] = value.split(",");
			Object retVal[] = new Object[tokens.length];
			i = 0;
			for(String str:tokens){
				retVal[i++] = DuckTypeConvertor.valueOf(str.trim());
			}
			return retVal;
		}
		else{
			return null;
		}
	}

	/**
	 * Each primitive array type is boxed element by element so DuckTypeConvertor can render it.
	 * The branches test distinct array types, so at most one runs, and a value that is no array
	 * gives "[]". The Object[] branch also covers String[] and other reference arrays.
	 */
	public static String valueOf(Object value){
		StringBuffer retVal = new StringBuffer();
		boolean isFirst = true;
		retVal.append("[");
		if( value instanceof int[]){
			for(int ael:(int [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Integer.valueOf(ael)));
			}
		}
		if( value instanceof long[]){
			for(long ael:(long [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Long.valueOf(ael)));
			}
		}
		if( value instanceof float[]){
			for(float ael:(float [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Float.valueOf(ael)));
			}
		}
		if( value instanceof double[]){
			for(double ael:(double [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Double.valueOf(ael)));
			}
		}
		if( value instanceof byte[]){
			for(byte ael:(byte [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Byte.valueOf(ael)));
			}
		}
		if( value instanceof short[]){
			for(short ael:(short [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Short.valueOf(ael)));
			}
		}
		if( value instanceof boolean[]){
			for(boolean ael:(boolean [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Boolean.valueOf(ael)));
			}
		}
		if( value instanceof char[]){
			for(char ael:(char [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(Character.valueOf(ael)));
			}
		}
		if( value instanceof Object[]){
			for(Object ael:(Object [])value){
				if(isFirst)
					isFirst = false;
				else
					retVal.append(", ");
				retVal.append(DuckTypeConvertor.valueOf(ael));
			}
		}

		retVal.append("]");
		return retVal.toString();
	}
}
