/*
 * Maps one, two or three int keys to values and keeps the order in which the keys were first put,
 * through a LinkedHashMap. Each put stores a new key object, while get and containsKey reuse the
 * one shared lookup key, resetting it before each lookup; that shared key is why those lookups are
 * synchronized.
 */
package com.SoldeBex.Map;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A map from one to three int keys to values, in the order the keys were first put. */
public class HashMap_Integers<T>
{
	/**
	 * Used only for lookups and never stored in the map, so changing it with setKey never alters a
	 * stored key.
	 */
	protected final HashKey_Integers key = new HashKey_Integers(0);
	protected final LinkedHashMap<HashKey_Integers, T> map = new LinkedHashMap<HashKey_Integers, T>();

	public HashMap_Integers()
	{
	}

	public int size()
	{
		return map.size();
	}

	public void clear()
	{
		map.clear();
	}

	public ArrayList<T> getValues()
	{
		// Returns a new list, so a caller may iterate it while the map changes.
		return new ArrayList<T>(map.values());
	}

	/**
	 * Putting keys already present replaces the value but keeps its first position in the order.
	 */
	public void put(T value, int key1) { map.put(new HashKey_Integers(key1), value); }
	public void put(T value, int key1, int key2) { map.put(new HashKey_Integers(key1, key2), value); }
	public void put(T value, int key1, int key2, int key3) { map.put(new HashKey_Integers(key1, key2, key3), value); }

	/** The value under the keys, or null. */
	public synchronized T get(int key1) { key.setKey(key1); return map.get(key); }
	public synchronized T get(int key1, int key2) { key.setKey(key1, key2); return map.get(key); }
	public synchronized T get(int key1, int key2, int key3) { key.setKey(key1, key2, key3); return map.get(key); }

	public synchronized boolean containsKey(int key1) { key.setKey(key1); return map.containsKey(key); }
	public synchronized boolean containsKey(int key1, int key2) { key.setKey(key1, key2); return map.containsKey(key); }
	public synchronized boolean containsKey(int key1, int key2, int key3) { key.setKey(key1, key2, key3); return map.containsKey(key); }
}
