package com.obdezo.taxibooker.soap.serialization;

import java.util.Hashtable;

/**
 * 
 * Interface for data objects which can be mapped into SoapObject instances
 */
public interface KvmSerializable {
	
	/**
	 * Returns the property with the given index. If the property is a complex type, the implementation should
	 * return a SoapObject or an Object which has a registered marshaler with getSimpleType() = the name of the 
	 * exposed object. The index can be in the range [0..getPropertyCount() -1].
	 */
    Object getProperty(int index);
    
    /**
     * Returns the number of exposed items.
     * @return the number of exposed properties of this KvmSerializable. 
     */
    int getPropertyCount();
    
    /**
     * Provides type information for the property with the given index.
     * If the property is a complex type, the implementation MUST return the name of the exposed object as name of the 
     * property.
     * @param index
     * @param properties a map holding additional type information. 
     * @param info an empty PropertyInfo instance describing the property with the given index.
     */

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
    
    /**
     * Sets the property with the given index to the given value. 
     * The index is guaranteed to be in the range [0..getPropertyCount() -1].
     */
    void  setProperty(int index, Object value);
}
