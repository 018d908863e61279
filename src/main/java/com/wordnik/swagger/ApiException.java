/*
 * An exception that pairs its message with an integer code, which getCode reads back.
 */
package com.wordnik.swagger;

public class ApiException extends Exception {
	
	private int code = 0;
	
	public ApiException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}

}
