/*
 * Reads a CreateRCCI SOAP reply. It pulls the CreditCardStatus, RCCI and
 * TruncatedCreditCardDetails children by name into typed wrappers. Each child is parsed in its own
 * try block, so a problem with one leaves only that field null while the others are still read.
 * The same three fields are then exposed by index, 0 to 2, through getProperty, setProperty and
 * getPropertyInfo.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;
import com.obdezo.taxibooker.web.SoapResponse;

import java.util.Hashtable;

public final class CreateRCCIResponse extends SoapResponse {

    private CreditCardStatus creditCardStatus;
    private RCCI RCCI;
    private TruncatedCreditCardDetails truncatedCreditCardDetails;
    
    public CreateRCCIResponse(SoapObject data){
    	super(data);
    	
    	SoapObject StatusObject; 
        try { 
        	// Any exception thrown while fetching, casting or wrapping is swallowed, leaving
        	// creditCardStatus null.
        	StatusObject = (SoapObject)data.getProperty("CreditCardStatus");
        	setCreditCardStatus(new CreditCardStatus(StatusObject)); 
        } 
        catch(Exception e) 
        {         
        } 
        
    	SoapObject RCCIObject; 
        try { 
        	// Failure here leaves RCCI null and does not stop the next block.
        	RCCIObject = (SoapObject)data.getProperty("RCCI");
        	setRCCI(new RCCI(RCCIObject)); 
        } 
        catch(Exception e) 
        {         
        } 
        
    	SoapObject TruncatedCCDetailsObject; 
        try { 
        	// Failure here leaves truncatedCreditCardDetails null.
        	TruncatedCCDetailsObject = (SoapObject)data.getProperty("TruncatedCreditCardDetails");
        	setTruncatedCreditCardDetails(new TruncatedCreditCardDetails(TruncatedCCDetailsObject)); 
        } 
        catch(Exception e) 
        {         
        } 
    }

    public void setCreditCardStatus(CreditCardStatus value){
        this.creditCardStatus = value;
    }
    
    public CreditCardStatus getCreditCardStatus(CreditCardStatus value){
        return this.creditCardStatus;
    }
        
    public void setRCCI(RCCI value){
        this.RCCI = value;
    }
    
    public RCCI getRCCI(RCCI value){
        return this.RCCI;
    }
        
    public void setTruncatedCreditCardDetails(TruncatedCreditCardDetails value){
        this.truncatedCreditCardDetails = value;
    }
    
    public TruncatedCreditCardDetails getTruncatedCreditCardDetails(TruncatedCreditCardDetails value){
        return this.truncatedCreditCardDetails;
    }

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public Object getProperty(int index) {
		// Any index other than 0, 1 or 2 returns null.
		Object result = null;
	    switch (index){
	        case 0:
	            result = creditCardStatus;
	            break;
	        case 1:
	            result = RCCI;
	            break;
	        case 2:
	            result = truncatedCreditCardDetails;
	            break;
	        default:
	            break;
	        
	    }
	    return result;
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index){
	        case 0:
	            // The casts throw ClassCastException on a wrong type. Unknown indexes are ignored.
	            creditCardStatus = (CreditCardStatus)obj;
	            break;
	        case 1:
	            RCCI = (RCCI)obj;
	            break;
	        case 2:
	            truncatedCreditCardDetails = (TruncatedCreditCardDetails) obj;
	            break;
	        default:
	            break;
	        
	    }
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index){
	        case 0:
	            // These names match the child names the constructor reads.
	            info.name = "CreditCardStatus";
	            info.type = PropertyInfo.OBJECT_CLASS;
	            break;
	        case 1:
	            info.name = "RCCI";
	            info.type = PropertyInfo.OBJECT_CLASS;
	            break;
	        case 2:
	            info.name = "TruncatedCreditCardDetails";
	            info.type = PropertyInfo.OBJECT_CLASS;
	            break;
	        default:
	            break;
	        
	    }
	}

}
