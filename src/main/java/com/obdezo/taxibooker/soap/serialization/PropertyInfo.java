/*
 * Callers create a fresh holder for each property and pass it in to be filled. Both fields stay
 * null until then.
 */
package com.obdezo.taxibooker.soap.serialization;

/**
 * Name and type of one property, filled in by KvmSerializable.getPropertyInfo.
 */
public class PropertyInfo {
	
	public static final Class OBJECT_CLASS = Object.class;
	public static final Class STRING_CLASS = String.class;
	
	/**
	 * The element name the property is written and read under.
	 */
	public String name;
	
	/**
	 * The declared type, a Class such as OBJECT_CLASS or STRING_CLASS; may be null.
	 */
	public Object type;
}
