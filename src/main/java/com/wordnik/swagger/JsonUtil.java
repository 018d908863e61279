package com.wordnik.swagger;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {
	
	// one mapper for every request; properties the models don't know are skipped
	private static ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	
	/**
	 * Shared by all callers; reconfiguring it changes parsing for every request.
	 */
	public static ObjectMapper getJsonMapper() {
		return mapper;
	}

}
