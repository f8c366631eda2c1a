/*
 * Keeps property names and values in two parallel vectors that always grow together through
 * addProperty, so one index addresses both. setProperty replaces only a value and keeps its name.
 * The envelope reads namespace, name and implicitTypes directly, since they are package-private.
 */
package com.obdezo.taxibooker.soap.serialization;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A generic complex value: a named element holding an ordered list of named properties. The
 * envelope writes requests from it and reads replies into it; subclasses may override the
 * KvmSerializable methods to expose their own fields instead of the list.
 */
public class SoapObject implements KvmSerializable {
	
	String namespace;
	String name;
	/**
	 * When true, the properties of this object are written without xsi:type attributes.
	 */
	boolean implicitTypes;
	
	private Vector<String> _Names = new Vector<String>();
	private Vector<Object> _Values = new Vector<Object>();
	
	public SoapObject() {
		this("", "");
	}
	
	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Appends a property; names may repeat, and getProperty(String) finds the first.
	 */
	public void addProperty(String name, Object value) {
		_Names.addElement(name);
		_Values.addElement(value);
	}
	
	public Object getProperty(int index) {
		// An index outside 0 to getPropertyCount() - 1 throws, as Vector.elementAt does.
		return _Values.elementAt(index);
	}
	
	/**
	 * Looks the name up through getPropertyInfo, so it also works for subclasses that override
	 * the indexed methods. Returns null when no property has that name.
	 */
	public Object getProperty(String name) {
		// Each lookup walks the properties in order, so every call costs one full pass and returns
		// the earliest match.
		for (int I = 0; I < getPropertyCount(); I++) {
			PropertyInfo Info = new PropertyInfo();
			getPropertyInfo(I, null, Info);
			if (name.equals(Info.name)) {
				return getProperty(I);
			}
		}
		return null;
	}
	
	public int getPropertyCount() {
		return _Values.size();
	}
	
	public void setProperty(int index, Object value) {
		_Values.setElementAt(value, index);
	}
	
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		Object Value = _Values.elementAt(index);
		info.name = _Names.elementAt(index);
		// Example: a String gives STRING_CLASS, null or a nested SoapObject gives OBJECT_CLASS,
		// and an Integer gives Integer.class. The Hashtable argument is not read.
		info.type = Value instanceof String ? PropertyInfo.STRING_CLASS : Value == null || Value instanceof SoapObject ? PropertyInfo.OBJECT_CLASS : Value.getClass();
	}
	
	public void setImplicitTypes(boolean value) {
		implicitTypes = value;
	}
}
