/*
 * Carries a customer's id, first name, surname, email and phone as a five-property SOAP object.
 * getProperty, setProperty and getPropertyInfo index the five fields identically, 0 to 4. Only
 * customerId is created in the constructor; the strings start null until set.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Hashtable;

public final class CustomerDetails extends SoapObject{

    private CustomerId customerId;
    private String firstName;
    private String surname;
    private String contactEmail;
    private String contactPhone;
    
    public CustomerDetails(){
    	super("","");
        // Index 0 is therefore non-null unless it is replaced by a setter or setProperty.
        this.customerId = new CustomerId();
    }

    public void setCustomerId(CustomerId value){
        this.customerId = value;
    }
    
    public CustomerId getCustomerId(CustomerId value){
        return this.customerId;
    }
    
    public void setFirstName(String value){
        this.firstName = value;
    }
    
    public String getFirstName(String value){
        return this.firstName;
    }
    
    public void setSurname(String value){
        this.surname = value;
    }
    
    public String getSurname(String value){
        return this.surname;
    }
    
    public void setContactEmail(String value){
        this.contactEmail = value;
    }
    
    public String getContactEmail(String value){
        return this.contactEmail;
    }
    
    public void setContactPhone(String value){
        this.contactPhone = value;
    }
    
    public String getContactPhone(String value){
        return this.contactPhone;
    }

	@Override
	public int getPropertyCount() {
		return 5;
	}

	@Override
	public Object getProperty(int index) {
		// Any index outside 0 to 4 returns null.
		Object result = null;
	    switch (index){
	        case 0:
	            result = this.customerId;
	            break;
	        case 1:
	            result = firstName;
	            break;
	        case 2:
	            result = surname;
	            break;
	        case 3:
	            result = contactEmail;
	            break;
	        case 4:
	            result = contactPhone;
	            break;
	        
	    }
	    return result;
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index){
        case 0:
            // Accepts null, but throws ClassCastException for any object that is not a CustomerId.
            customerId = (CustomerId) obj;
            break;
        case 1:
            // String.valueOf turns null into the text "null", so setProperty(1, null) stores
            // "null" as firstName rather than leaving it null.
            firstName = String.valueOf(obj);
            break;
        case 2:
            surname = String.valueOf(obj);
            break;
        case 3:
            contactEmail = String.valueOf(obj);
            break;
        case 4:
            contactPhone = String.valueOf(obj);
            break;
    
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index){
        // Only index 0 is declared OBJECT_CLASS; indexes 1 to 4 are String.class, matching the
        // field types.
        case 0:
            info.name = "CustomerId";
            info.type = PropertyInfo.OBJECT_CLASS;
            break;
        case 1:
            info.name = "FirstName";
            info.type = String.class;
            break;
        case 2:
            info.name = "Surname";
            info.type = String.class;
            break;
        case 3:
            info.name = "ContactEmail";
            info.type = String.class;
            break;
        case 4:
            info.name = "ContactPhone";
            info.type = String.class;
            break;
     
    }
	}

}
