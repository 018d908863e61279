/*
 * Lets callers read and write a KeyValueModel's value as plain text while the parent keeps it as
 * Base64 text. The first read decodes the parent's value as UTF-8 and caches it in a private
 * field. A write sets that cache and passes the encoded form to the parent.
 */
package com.dalsavia.games.social.userstorage;

import android.util.Base64;

import com.dalsavia.games.client.model.KeyValueModel;

/**
 * Extends KeyValueModel. 
 * The parent holds the value Base64-encoded; this class exposes it decoded as a String.
 */

public class StorageKeyValueModel extends KeyValueModel {
	/**
	 * Cache of the decoded text. Null means it has not been decoded yet, there is no value, or
	 * decoding failed.
	 */
	private String bytevalue = null;
	

	/**
	 * The super setters are called directly so the incoming Base64 text is stored unchanged rather
	 * than encoded a second time by the override below. A null argument leaves every field unset.
	 */
	public StorageKeyValueModel(KeyValueModel kvModel){
		if (kvModel != null){
			super.setBytevalue(kvModel.getBytevalue());
			super.setKey(kvModel.getKey());
			super.setResult(kvModel.getResult());
			super.setResultdescription(kvModel.getResultdescription());				 
		}
	}
	
	
	/**
    @return The bytevalue as string
	*/
	@Override
	public String getBytevalue() {
		// The cache is filled only on a successful decode. After a null or failed decode it stays
		// null, so the next call tries again.
		if (bytevalue == null) {	
			final String base64String = super.getBytevalue();
			if (base64String == null) {
				return bytevalue;
			}
			
			byte[] bytevalueByte = Base64.decode(base64String, Base64.DEFAULT);
			try {
				bytevalue = new String(bytevalueByte, "UTF-8");
			} catch(Exception e) {
				bytevalue = null;
			}
		}
		return bytevalue;
	}

	/**
	* Set the value as a string; the parent stores it Base64-encoded.
	* @param bytevalue
	*/
	@Override
	public void setBytevalue(String bytevalue) {
		this.bytevalue = bytevalue;
		// Passing Base64.DEFAULT means the encoded text can carry line breaks. Any later read goes
		// to the cache set above rather than to this encoded form.
		byte[] bytevalueByte = Base64.encode(bytevalue.getBytes(), Base64.DEFAULT);
		String base64String;
		try {
			base64String = new String(bytevalueByte, "UTF-8");
		} catch(Exception e) {
			return;
		}
		super.setBytevalue(base64String);
	}

	
	@Override
	public String toString()  {
	StringBuilder sb = new StringBuilder();
	sb.append("class StoreKeyValueModel {\n");
	
	sb.append("  result: ").append(getResult()).append("\n");
	sb.append("  resultdescription: ").append(getResultdescription()).append("\n");
	// The encoded parent value is printed next to the decoded one. Calling getBytevalue here fills
	// the cache as a side effect.
	sb.append("  base64value: ").append(super.getBytevalue()).append("\n");
	sb.append("  bytevalue: ").append(getBytevalue()).append("\n");
	sb.append("  key: ").append(getKey()).append("\n");
	sb.append("}\n");
	return sb.toString();
  }
}
