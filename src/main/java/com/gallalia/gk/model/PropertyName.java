package com.gallalia.gk.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicate JSON property name for Java property.
 */

@Retention( RetentionPolicy.RUNTIME )
public @interface PropertyName{
	/**
	 * RUNTIME retention lets reflection read value(), the JSON name of the property.
	 */
	String value();
}
