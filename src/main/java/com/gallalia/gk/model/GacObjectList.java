package com.gallalia.gk.model;

import java.util.List;

import org.json.JSONArray;

/**
 * It could be ruled for JSON Object list
 */
public interface GacObjectList<T> extends List<T>{
	/**
	 * Gives this list typed with element class U, where U must be a GacObject subtype.
	 */
	public <U extends GacObject> GacObjectList<U> castToListOf(Class<U> clazz);
	
	/**
	 * Return inner JSONArray object
	 * 
	 * @return inner JSONArray object
	 */
	public JSONArray getInnerJSONArray();
}
