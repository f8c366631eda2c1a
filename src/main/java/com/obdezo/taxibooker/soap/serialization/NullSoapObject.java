package com.obdezo.taxibooker.soap.serialization;

/**
 * Describes an xsi-nil - object.
 */
public class NullSoapObject {
   
    /**
     * Returns null rather than text, so code that prints an xsi-nil value gets null back.
     */
    public String toString() {
        return null;
    }
}
