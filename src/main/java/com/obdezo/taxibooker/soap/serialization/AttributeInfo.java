package com.obdezo.taxibooker.soap.serialization;

/**
 * Describes meta information about an attribute. See <a href="PropertyInfo.html">PropertyInfo</a> specific details.
 */

public class AttributeInfo extends PropertyInfo {
}
