/*
 * LRU cache of monster lists keyed by user ID. maxSize counts entries, because sizeOf is not
 * overridden.
 */
package com.cyleto.starmon.android.common;

import android.support.v4.util.LruCache;

import com.cyleto.starmon.android.model.UserMonster;

import java.util.List;

public class MonsterCache extends LruCache<String, List<UserMonster>> {

	public MonsterCache(int maxSize) {
		super(maxSize);
	}
}
