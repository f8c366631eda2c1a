/*
 * Holds a card validity flag and a status description copied from a SOAP reply. The constructor
 * walks the source object's properties by index and passes each one to setProperty, so the
 * source's index 0 becomes isValid and index 1 becomes statusDescription.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Hashtable;

public final class CreditCardStatus extends SoapObject {

    private boolean isValid;
    private String statusDescription;
    
    public CreditCardStatus(SoapObject data){
    	super("","");
    	
    	// Source properties past index 1 reach setProperty and fall through its switch unchanged.
    	int count = data.getPropertyCount();
    	for (int i=0; i<count; i++)
			this.setProperty(i, data.getProperty(i));
    }

    public void setIsValid(boolean value){
        this.isValid = value;
    }
    
    public boolean getIsValid(boolean value){
        return this.isValid;
    }
    
    public void setStatusDescription(String value){
        this.statusDescription = value;
    }
    
    public String getStatusDescription(String value){
        return this.statusDescription;
    }

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public Object getProperty(int index) {
		Object result = null;
		switch (index){
	        case 0:
	            // isValid is autoboxed to Boolean; other indexes return null.
	            result = isValid;
	            break;
	        case 1:
	            result = statusDescription;
	            break;
	       
	    }
	    return result;
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index){
        case 0:
            // A null obj throws NullPointerException. The match is exact and case-sensitive, so
            // "True" or "1" gives false.
            isValid = "true".equals(obj.toString());
            break;
        case 1:
            // A null obj becomes the text "null", not a null field.
            statusDescription = String.valueOf(obj);
            break;
    
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index){
        case 0:
            info.name = "IsValid";
            info.type = Boolean.class;
            break;
        case 1:
            info.name = "StatusDescription";
            info.type = String.class;
            break;
         
    }
	}

}
