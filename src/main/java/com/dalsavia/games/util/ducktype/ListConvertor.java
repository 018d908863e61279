/*
 * Parses bracketed text into a list of duck-typed elements and leaves rendering to
 * IterableConvertor.
 */
package com.dalsavia.games.util.ducktype;

import java.util.ArrayList;
import java.util.List;

public class ListConvertor {

	public static List<?> valueOf(String value) {
		List<Object> list = null;
		// Unlike ArraysConvertor and IterableConvertor, this method does not trim the input first.
		// "[]" yields an empty list, and unbracketed text yields null.
		if (value.startsWith("[") && value.endsWith("]")) {
			String str = value.substring(1, value.length() - 1).trim();
			list = new ArrayList<Object>();
			if (str != null && !str.equals("")) {
				for (String s : str.split(",")) {
					list.add(DuckTypeConvertor.valueOf(s.trim()));
				}
			}
		}

		return list;
	}

	public static String valueOf(Object value) {
		return IterableConvertor.valueOf(value);
	}

}
