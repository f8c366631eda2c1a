/*
 * Builds a CreateRCCI SOAP request that exposes five child objects to the serializer by index:
 * MGID, customer details, encryption, full card details and GPS location. The card constructor
 * takes the name, email and phone from the current TaxiBookerModel customer and copies the card's
 * already-encrypted fields. GPS location stays null unless it is set. getPropertyCount,
 * getProperty, setProperty and getPropertyInfo all use the same order, 0 to 4, so index n names
 * the same field in each.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.model.CreditCardDetails;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;
import com.obdezo.taxibooker.web.SoapRequest;

import java.util.Hashtable;

public final class CreateRCCIRequest extends SoapRequest{

    private MGID MGID;
    private CustomerDetails customerDetails;
    private Encryption encryption;
    private FullCreditCardDetails fullCreditCardDetails;
    private GPSLocation GPSLocation;
    
    /**
     * Leaves all five fields null; they must come from the setters or setProperty before
     * serialization.
     */
    public CreateRCCIRequest(){
    	setMethodName("CreateRCCI");
    }
    
    public CreateRCCIRequest(CreditCardDetails creditCard){
    	setMethodName("CreateRCCI");
    	
    	MGID = new MGID();
    	
    	//set customer details
		customerDetails = new CustomerDetails();
		// customer() must return a non-null Customer here, or the calls below throw
		// NullPointerException.
		Customer customer = TaxiBookerModel.instance().customer();
		customerDetails.setFirstName(customer.firstName());
		customerDetails.setSurname(customer.lastName());
		customerDetails.setContactEmail(customer.email());
		customerDetails.setContactPhone(customer.contactNumber());
		
		// set encryption
		encryption = new Encryption();
		
		// re-construct the encrypted credit card details
		fullCreditCardDetails = new FullCreditCardDetails();
		// Values are copied as CreditCardDetails already holds them encrypted; no encryption
		// happens in this class.
		fullCreditCardDetails.setPAN(creditCard.encryptedPanNumber());
		fullCreditCardDetails.setNameOnCard(creditCard.encryptedNameOnCard());
		fullCreditCardDetails.setExpiryMonth(creditCard.encryptedExpiryMonth());
		fullCreditCardDetails.setExpiryYear(creditCard.encryptedExpiryYear());
		fullCreditCardDetails.setCVV2(creditCard.encryptedCVVNumber());
    }
    
    
    public void setMGID(MGID value){
    	this.MGID = value;
    }
    
    public MGID getMGID(){
    	return MGID;
    }
    
    public void setCustomerDetails(CustomerDetails value){
    	this.customerDetails = value;
    }
    
    public CustomerDetails getCustomerDetails(){
    	return customerDetails;
    }
    
    public void setEncryption(Encryption value){
    	this.encryption = value;
    }
    
    public Encryption getEncryption(){
    	return encryption;
    }
    
    public void setFullCreditCardDetails(FullCreditCardDetails value){
    	this.fullCreditCardDetails = value;
    }
    
    public FullCreditCardDetails getFullCreditCardDetails(){
    	return fullCreditCardDetails;
    }

	/**
	 * @return the gPSLocation
	 */
	public GPSLocation getGPSLocation() {
		return GPSLocation;
	}


	/**
	 * @param gPSLocation the gPSLocation to set
	 */
	public void setGPSLocation(GPSLocation gPSLocation) {
		GPSLocation = gPSLocation;
	}


	@Override
	public int getPropertyCount() {
		// Matches the five cases, 0 to 4, handled below.
		return 5;
	}

	@Override
	public Object getProperty(int index) {
		// Each field is assignable to SoapObject. Any index outside 0 to 4 returns null.
		SoapObject result = null;
		switch (index){
	        case 0:
	            result = MGID;
	            break;
			case 1:
			    result = customerDetails;
			    break;
			case 2:
			    result = encryption;
			    break;
			case 3:
			    result = fullCreditCardDetails;
			    break;
			case 4:
				result = GPSLocation;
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
	        // Each cast throws ClassCastException if obj is the wrong type for its index. Unknown
	        // indexes are ignored.
	        MGID = (MGID) obj;
	        break;
	    case 1:
	    	customerDetails = (CustomerDetails) obj;
	        break;
	    case 2:
	    	encryption = (Encryption) obj;
	    	break;
	    case 3:
	    	fullCreditCardDetails = (FullCreditCardDetails) obj;
	        break;
	    case 4:
	    	GPSLocation = (GPSLocation) obj;
	    	break;
		default:
	        break;
	    }
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		switch (index){
		case 0:
		    // Every property is declared with type OBJECT_CLASS and named as written here, so
		    // renaming changes the sent element name.
		    info.name = "MGID";
		    info.type = PropertyInfo.OBJECT_CLASS;
		    break;
	        case 1:
	            info.name = "CustomerDetails";
	            info.type = PropertyInfo.OBJECT_CLASS;
	            break;
	        case 2:
	            info.name = "Encryption";
	            info.type = PropertyInfo.OBJECT_CLASS;
	            break;
	        case 3:
	            info.name = "FullCreditCardDetails";
	            info.type = PropertyInfo.OBJECT_CLASS;
	            break;
			case 4:
				info.name = "GPSLocation";
				info.type = PropertyInfo.OBJECT_CLASS;
			break;

		default:
	        break;
	    }
	}

}
