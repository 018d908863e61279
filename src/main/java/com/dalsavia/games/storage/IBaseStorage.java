/*
 * Declares the device's key/value storage operations: single writes, batched writes, deletes and
 * reads. Every operation can throw StorageException, but only the single-value set overloads also
 * declare StorageSpaceException. Each write comes with and without an is_encrypted flag.
 */
package com.dalsavia.games.storage;

import java.util.List;
import java.util.Map;

/**
 * Key/value storage on the device, synced with the server.
 */
public interface IBaseStorage {

	public boolean set(String key, String value, boolean is_encrypted) throws StorageException, StorageSpaceException;

	public boolean set(String key, String value) throws StorageException, StorageSpaceException;

	/**
	 * These two overloads take no key argument, so any key for the stored object has to come from
	 * the implementation.
	 */
	public boolean set(Object object, boolean is_encrypted) throws StorageException, StorageSpaceException;

	public boolean set(Object object) throws StorageException, StorageSpaceException;

	public boolean mset(Map<String, String> keyValue, boolean is_encrypted) throws StorageException;

	public boolean mset(Map<String, String> keyValue) throws StorageException;

	public void delete(String key) throws StorageException;

	public void mdelete(List<String> list) throws StorageException;

	public String get(String key, String defaultValue) throws StorageException;

	public Map<String, String> mget(List<String> keysList) throws StorageException;

	public Map<String, String> mget(Map<String, String> keyValue) throws StorageException;
}
