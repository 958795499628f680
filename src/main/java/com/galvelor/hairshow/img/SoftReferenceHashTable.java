/*
 * Caches values behind soft references, so the garbage collector may reclaim them under memory
 * pressure; get then returns null and drops the stale entry.
 */
package com.galvelor.hairshow.img;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {

	Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();

	public V put(K key, V value) {
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		// The previous value comes back only if it has not been collected.
		return old == null ? null : old.get();
	}

	public V get(K key) {
		SoftReference<V> val = mTable.get(key);

		if (val == null)
			return null;

		Object ret = val.get();
		if (ret == null) {
			// reference has been cleared
			mTable.remove(key);
		}
		return (V) ret;
	}

	public V remove(K k) {
		SoftReference<V> v = mTable.remove(k);
		return v == null ? null : v.get();
	}

}
