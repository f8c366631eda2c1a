/*
 * Declares the Retrofit calls to the authentication web service together with their request bodies
 * and reply shapes. Each call POSTs its body to a path under
 * /{basePath}/AuthenticationWebService.asmx/ and hands the parsed reply to an asynchronous
 * callback. The typed replies wrap their content in a "d" object, and their getters flatten it
 * into app model objects or plain values. GetAdvancedAccountInfoResponse instead receives the
 * reply as an untyped map and walks it with a shared cursor field, catching parse failures and
 * falling back to empty results.
 */
package com.obdezo.taxibooker.bitskillz.rest;

import android.text.TextUtils;
import android.util.Log;

import com.obdezo.taxibooker.model.AccountCostCentre;
import com.obdezo.taxibooker.model.AccountFixedRun;
import com.obdezo.taxibooker.model.BookingAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface AuthenticationService {

    /**
     * Both getters read through d, so they need a reply that carried a "d" object; otherwise they
     * throw NullPointerException.
     */
    class LoginResponse {
        public D d;
        public int getResultCode() { return d.Rslt; }
        public String getErrorMessage() { return d.ErrMsg; }
        public static class D {
            /**
             * The converter fills these by name, so they must match the reply keys exactly.
             */
            String ErrMsg;
            int Rslt;
        }
    }

    public static class LoginRequest {
        /**
         * Starts an empty request; withEmail is the only setter here, so the other login
         * parameters stay null unless code in this package sets them directly.
         */
        public static LoginRequest request() {
            LoginRequest r = new LoginRequest();
            return r;
        }

        public LoginRequest withEmail(String email) {
            loginParameters.Username = email;
            return this;
        }

        /**
         * Serialized under the key "loginParameters", so renaming the field changes the request
         * body.
         */
        Params loginParameters = new Params();
        static class Params {
            public String Username;
            public Boolean EnterpriseApplicationUser;
            public String ApplicationVersion;
            public String ApplicationBuild;
            public String DeviceType;
            public String DeviceIdentifier;
        }
    }

    /**
     * Accepts two layouts: the customer nested under "d.Data", or directly under "dataSection".
     * When neither is present, an all-default object is returned; a data section without a
     * customer gives null.
     */
    class CustomerDefaultsResponse {
        /**
         * Copies all twenty-one customer fields one by one from whichever layout holds a customer,
         * checking d first, so when both do the d copy wins. Example: d present with Data null and
         * dataSection null falls through all three branches and returns a Defaults with Id 0, null
         * strings and every flag false.
         */
        public Defaults getDefaults() {
            Defaults defaults = new Defaults();
            // Checks that "d", "Data" and "Customer" all exist before reading the customer.
            if (d != null && d.Data != null && d.Data.Customer != null ) {
                defaults.Id = d.Data.Customer.Id;
                defaults.FirstName = d.Data.Customer.FirstName;
                defaults.CarTypeId = d.Data.Customer.CarTypeId;
                defaults.LastName = d.Data.Customer.LastName;
                defaults.Email = d.Data.Customer.Email;
                defaults.ContactNumber = d.Data.Customer.ContactNumber;
                defaults.FleetId = d.Data.Customer.FleetId;
                defaults.CreditCardCustomerId = d.Data.Customer.CreditCardCustomerId;
                defaults.VerificationText = d.Data.Customer.VerificationText;
                defaults.PaymentTypeId = d.Data.Customer.PaymentTypeId;
                defaults.EmailOnApproach = d.Data.Customer.EmailOnApproach;
                defaults.IsOpenAuthCustomer = d.Data.Customer.IsOpenAuthCustomer;
                defaults.AllowFreeFormCostCentre = d.Data.Customer.AllowFreeFormCostCentre;
                defaults.DisplayQuickLocationDeletedMessage = d.Data.Customer.DisplayQuickLocationDeletedMessage;
                defaults.SoundOnApproach = d.Data.Customer.SoundOnApproach;
                defaults.DisplayCarTypeDeletedMessage = d.Data.Customer.DisplayCarTypeDeletedMessage;
                defaults.SMSOnApproach = d.Data.Customer.SMSOnApproach;
                defaults.SoundOnAccept = d.Data.Customer.SoundOnAccept;
                defaults.AllowFreeFormRemarks = d.Data.Customer.AllowFreeFormRemarks;
                defaults.AccountAvailable = d.Data.Customer.AccountAvailable;
                defaults.OrderReferenceNumberRequired = d.Data.Customer.OrderReferenceNumberRequired;
            } else if ( dataSection != null && dataSection.Customer != null ) {
                defaults.Id = dataSection.Customer.Id;
                defaults.FirstName = dataSection.Customer.FirstName;
                defaults.CarTypeId = dataSection.Customer.CarTypeId;
                defaults.LastName = dataSection.Customer.LastName;
                defaults.Email = dataSection.Customer.Email;
                defaults.ContactNumber = dataSection.Customer.ContactNumber;
                defaults.FleetId = dataSection.Customer.FleetId;
                defaults.CreditCardCustomerId = dataSection.Customer.CreditCardCustomerId;
                defaults.VerificationText = dataSection.Customer.VerificationText;
                defaults.PaymentTypeId = dataSection.Customer.PaymentTypeId;
                defaults.EmailOnApproach = dataSection.Customer.EmailOnApproach;
                defaults.IsOpenAuthCustomer = dataSection.Customer.IsOpenAuthCustomer;
                defaults.AllowFreeFormCostCentre = dataSection.Customer.AllowFreeFormCostCentre;
                defaults.DisplayQuickLocationDeletedMessage = dataSection.Customer.DisplayQuickLocationDeletedMessage;
                defaults.SoundOnApproach = dataSection.Customer.SoundOnApproach;
                defaults.DisplayCarTypeDeletedMessage = dataSection.Customer.DisplayCarTypeDeletedMessage;
                defaults.SMSOnApproach = dataSection.Customer.SMSOnApproach;
                defaults.SoundOnAccept = dataSection.Customer.SoundOnAccept;
                defaults.AllowFreeFormRemarks = dataSection.Customer.AllowFreeFormRemarks;
                defaults.AccountAvailable = dataSection.Customer.AccountAvailable;
                defaults.OrderReferenceNumberRequired = dataSection.Customer.OrderReferenceNumberRequired;
            } else if ( (d != null && d.Data != null) || dataSection != null ) {
                // A data section without a customer, such as an error reply, carries no defaults.
                return null;
            }
            return defaults;
        }
        public DSection d;
        public DataSection dataSection;

        /**
         * The flat result of getDefaults. The same field set is repeated in DataSection.Defaults
         * and DSection.DataSection.Defaults because each layout needs its own nested type, so
         * adding a field means editing all three classes and both copy blocks.
         */
        public class Defaults {
            public int Id;
            public String FirstName;
            public int CarTypeId;
            public String LastName;
            public String Email;
            public String ContactNumber;
            public int FleetId;
            public String CreditCardCustomerId;
            public String VerificationText;
            public int PaymentTypeId;
            public boolean EmailOnApproach;
            public boolean IsOpenAuthCustomer;
            public boolean AllowFreeFormCostCentre;
            public boolean DisplayQuickLocationDeletedMessage;
            public boolean SoundOnApproach;
            public boolean DisplayCarTypeDeletedMessage;
            public boolean SMSOnApproach;
            public boolean SoundOnAccept;
            public boolean AllowFreeFormRemarks;
            public boolean AccountAvailable;
            public boolean OrderReferenceNumberRequired;
        }

        public class DataSection {
            public String Message;
            Defaults Customer;

            public class Defaults {

                public int Id;
                public String FirstName;
                public int CarTypeId;
                public String LastName;
                public String Email;
                public String ContactNumber;
                public int FleetId;
                public String CreditCardCustomerId;
                public String VerificationText;
                public int PaymentTypeId;
                public boolean EmailOnApproach;
                public boolean IsOpenAuthCustomer;
                public boolean AllowFreeFormCostCentre;
                public boolean DisplayQuickLocationDeletedMessage;
                public boolean SoundOnApproach;
                public boolean DisplayCarTypeDeletedMessage;
                public boolean SMSOnApproach;
                public boolean SoundOnAccept;
                public boolean AllowFreeFormRemarks;
                public boolean AccountAvailable;
                public boolean OrderReferenceNumberRequired;
            }
        }


        /**
         * Wrapper for the "d" layout; its Rslt is read as text, unlike the int in LoginResponse.
         */
        public class DSection {
            public String SToken;
            public String Rslt;
            public DataSection Data;

            public class DataSection {
                public String Message;
                Defaults Customer;
                public class Defaults {
                    public int Id;
                    public String FirstName;
                    public int CarTypeId;
                    public String LastName;
                    public String Email;
                    public String ContactNumber;
                    public int FleetId;
                    public String CreditCardCustomerId;
                    public String VerificationText;
                    public int PaymentTypeId;
                    public boolean EmailOnApproach;
                    public boolean IsOpenAuthCustomer;
                    public boolean AllowFreeFormCostCentre;
                    public boolean DisplayQuickLocationDeletedMessage;
                    public boolean SoundOnApproach;
                    public boolean DisplayCarTypeDeletedMessage;
                    public boolean SMSOnApproach;
                    public boolean SoundOnAccept;
                    public boolean AllowFreeFormRemarks;
                    public boolean AccountAvailable;
                    public boolean OrderReferenceNumberRequired;
                }
            }

        }
    }

    /**
     * Body for changeCustomerDefaults. The int ids default to 0 when unset, while the Boolean
     * flags stay null until set.
     */
    class ChangeCustomerDefaultsRequest {
        public String SToken;
        public CustomerDefaults defaults = new CustomerDefaults();
        public class CustomerDefaults {
            public int CarTypeId;
            public int FleetId;
            public int PaymentTypeId;
            public Boolean EmailOnApproach;
            public Boolean SMSOnApproach;
            public Boolean SoundOnApproach;
            public Boolean SoundOnAccept;
        }
    }

    class GetAccountDetailsResponse {
        public DSection d;

        /**
         * Needs d to be non-null, since it reads d.Data at once. Returns null when the reply had
         * no Data; otherwise it copies the eight account fields and marks the account active.
         */
        public BookingAccount getBookingAccount() {
            BookingAccount bookingAccount = null;
            DSection.DataSection data = d.Data;
            if ( d.Data != null ) {
                bookingAccount = new BookingAccount();
                bookingAccount.setAccountNumber(data.AccountNumber);
                bookingAccount.setAccountPin(data.AccountPin);
                bookingAccount.setUserPin(data.UserPin);
                bookingAccount.setUserNumber(data.UserNumber);
                bookingAccount.setCostCentreId(data.CostCentreId);
                bookingAccount.setCostCentreName(data.CostCentreName);
                bookingAccount.setOrderNumberRequired(data.OrderNumberRequired);
                bookingAccount.setAllowFreeFormCostCentre(data.AllowFreeFormCostCentre);
                bookingAccount.setActive(true);
            }
            return bookingAccount;
        }

        public class DSection {
            public String SToken;
            public DataSection Data;

            public class DataSection {
                public String AccountNumber;
                public String UserNumber;
                public String AccountPin;
                public String UserPin;
                public int CostCentreId;
                public String CostCentreName;
                public boolean OrderNumberRequired;
                public boolean AllowFreeFormCostCentre;
            }
        }

    }

    /**
     * Body for changeAccountDetails, carrying the same eight fields that GetAccountDetailsResponse
     * reads, plus the session token.
     */
    class ChangeAccountDetailsRequest {
        public AccountDetails details = new AccountDetails();
        public String SToken;
        public class AccountDetails {
            public String  AccountNumber;
            public String  UserNumber;
            public String  AccountPin;
            public String  UserPin;
            public int     CostCentreId;
            public String  CostCentreName;
            public boolean OrderNumberRequired;
            public boolean AllowFreeFormCostCentre;
        }
    }

    class ChangeAccountDetailsResponse {
        public DSection d;
        /**
         * Returns "" rather than null when Data is missing, while getCustomerData returns null in
         * that case; both need d to be non-null.
         */
        public String getMessage() { return d.Data != null ? d.Data.Message : ""; }
        public DSection.CustomerData getCustomerData() { return d.Data != null ? d.Data.Customer : null; }

        public class DSection {
            public String SToken;
            public String ErrMsg;
            public Integer Rslt;
            public DataSection Data;

            /**
             * Field types differ from the other customer shapes here: CarTypeId is text and
             * ContactNumber is a long.
             */
            public class CustomerData {

                public boolean AllowFreeFormRemarks;
                public String Email;
                public boolean EmailOnApproach;
                public String FirstName;
                public String LastName;
                public boolean SoundOnApproach;
                public String CarTypeId;
                public boolean SMSOnApproach;
                public boolean SoundOnAccept;
                public boolean OrderReferenceNumberRequired;
                public boolean DisplayQuickLocationDeletedMessage;
                public boolean AllowFreeFormCostCentre;
                public long ContactNumber;
                public boolean IsOpenAuthCustomer;
                public boolean DisplayCarTypeDeletedMessage;
                public boolean AccountAvailable;
                public String CreditCardCustomerId;
                public String VerificationText;
                public int PaymentTypeId;
                public int FleetId;
                public int Id;
            }

            public class DataSection {
                public CustomerData Customer;
                public String Message;
            }

        }
    }

    /**
     * Body for getAdvancedAccountInfo, whose reply is parsed by GetAdvancedAccountInfoResponse
     * below.
     */
    class GetAdvancedAccountInfoRequest {
        public UnVerifiedAccountDetails parameters = new UnVerifiedAccountDetails();
        public String SToken;
        public class UnVerifiedAccountDetails {
            public String  UserNumber;
            public String  UserPin;
            public String  AccountNumber;
            public String  AccountPin;
            public Boolean AllowFreeFormCostCentre;
        }
    }

    /**
     * Parsed as a plain map, so nested objects arrive as maps and lists. currentNode is a cursor
     * shared by all methods: each public method resets it to this map, then walks down with
     * loadNode, so two walks must not run at once on one instance.
     */
    class GetAdvancedAccountInfoResponse extends HashMap<String, Object> {

        private Map<String,Object> currentNode;

        /**
         * True only when d exists and its ErrMsg is null or empty. A missing d, or an ErrMsg that
         * is not a string, throws inside the try and leaves the result false.
         */
        public boolean accountDetailsAreValid() {
            boolean isValid = false;
            try {
                currentNode = this;
                Map<String,Object> dsection = loadNode("d").currentNode;
                String errorMessage = (String)dsection.get("ErrMsg");
                isValid = TextUtils.isEmpty(errorMessage);
            } catch ( Exception ex ) {
                Log.d("TaxiBooker", "unable to parse ErrMsg", ex);
            }
            return isValid;
        }

        /**
         * Gives ErrMsg, or "" when it is absent or the walk to d fails.
         */
        public String getErrorMessage() {
            String errorMessage = "";
            try {
                currentNode = this;
                Map<String,Object> dsection = loadNode("d").currentNode;
                if ( dsection.get("ErrMsg") == null ) {
                    errorMessage = "";
                } else {
                    errorMessage = (String) dsection.get("ErrMsg");
                }
            } catch ( Exception ex ) {
                Log.d("TaxiBooker", "unable to parse ErrMsg", ex);
            }
            return errorMessage;
        }

        /**
         * Walks d.Data.FixedRuns and maps each entry. Numbers come out of the untyped map as
         * Double, so a TemplateId of 7.0 becomes 7 through intValue. A missing list throws on the
         * loop and yields an empty list; a bad entry stops the loop but keeps the runs added
         * before it.
         */
        public ArrayList<AccountFixedRun> getAccountFixedRun() {

            ArrayList<AccountFixedRun> fixedRuns = new ArrayList<AccountFixedRun>();
            try {
                currentNode = this;
                GetAdvancedAccountInfoResponse data = loadNode("d").loadNode("Data");
                ArrayList<Map<String,Object>> fixedRunList = (ArrayList<Map<String,Object>>)data.currentNode.get("FixedRuns");
                for ( Map<String,Object> item : fixedRunList ) {
                    AccountFixedRun fixedRun = new AccountFixedRun();
                    Double templateId = (Double)item.get("TemplateId");
                    fixedRun.setTemplateId(templateId.intValue());
                    fixedRun.setName((String)item.get("Name"));
                    fixedRuns.add(fixedRun);
                }
            } catch ( Exception ex ) {
                Log.d("TaxiBooker", "unable to parse fixed run response", ex);
            }
            return fixedRuns;
        }

        /**
         * Same walk for d.Data.CostCentres, but a missing list is checked and gives an empty list
         * without an exception; a bad entry keeps the centres added before it.
         */
        public ArrayList<AccountCostCentre> getAccountCostCentre() {

            ArrayList<AccountCostCentre> costCentres = new ArrayList<AccountCostCentre>();
            try {
                currentNode = this;
                GetAdvancedAccountInfoResponse data = loadNode("d").loadNode("Data");
                ArrayList<Map<String,Object>> costCentreList = (ArrayList<Map<String,Object>>)data.currentNode.get("CostCentres");
                if (costCentreList != null) {
                    for ( Map<String,Object> item : costCentreList ) {
                        AccountCostCentre accountCostCentre = new AccountCostCentre();
                        Double CostCentreId = (Double)item.get("Id");
                        accountCostCentre.setId( CostCentreId.intValue() );
                        accountCostCentre.setName((String) item.get("Name"));
                        costCentres.add(accountCostCentre);
                    }
                }

            } catch ( Exception ex ) {
                Log.d("TaxiBooker", "unable to parse account cost centre response", ex);
            }
            return costCentres;
        }


        /**
         * Moves the cursor one level down and returns this, so calls chain as
         * loadNode("d").loadNode("Data"). A missing key sets the cursor to null, so the next step
         * throws NullPointerException; a value that is not a map throws ClassCastException.
         * Callers catch both.
         */
        private GetAdvancedAccountInfoResponse loadNode(String nodeName) {
            this.currentNode = (Map<String, Object>) this.currentNode.get(nodeName);
            return this;
        }

        public class DSection {
            public String SToken;
            public String ErrMsg;
        }

    }

    /**
     * Each call fills {basePath} from its first argument, sends the body with POST and returns at
     * once; the reply arrives through the callback. The open-auth login sends a LoginRequest and
     * parses a LoginResponse.
     */
    @POST("/{basePath}/AuthenticationWebService.asmx/OpenAuthLoginTerse")
    void openAuthLoginAsync(@Path("basePath") String basePath, @Body LoginRequest request, retrofit.Callback<LoginResponse> callback);

    /**
     * Replies come back in the customer-defaults shape; getDefaults turns them into the flat
     * Defaults.
     */
    @POST("/{basePath}/AuthenticationWebService.asmx/ChangeCustomerDefaultsTerse")
    void changeCustomerDefaults(@Path("basePath") String basePath, @Body ChangeCustomerDefaultsRequest request, retrofit.Callback<CustomerDefaultsResponse> callback);

    /**
     * Takes a stamped request as its body and replies with the account details read by
     * getBookingAccount.
     */
    @POST("/{basePath}/AuthenticationWebService.asmx/GetAccountDetailsTerse")
    void getAccountDetails(@Path("basePath") String basePath, @Body MTDataApi.StampedRequest request, retrofit.Callback<GetAccountDetailsResponse> callback);

    /**
     * Replies in the change-account shape, read with getMessage and getCustomerData.
     */
    @POST("/{basePath}/AuthenticationWebService.asmx/ChangeAccountDetailsTerse")
    void changeAccountDetails(@Path("basePath") String basePath, @Body ChangeAccountDetailsRequest request, retrofit.Callback<ChangeAccountDetailsResponse> callback);

    /**
     * Replies as a raw map read by GetAdvancedAccountInfoResponse's parsing methods.
     */
    @POST("/{basePath}/AuthenticationWebService.asmx/GetAdvancedAccountInfoTerse")
    void getAdvancedAccountInfo(@Path("basePath") String basePath, @Body GetAdvancedAccountInfoRequest request, retrofit.Callback<GetAdvancedAccountInfoResponse> callback);

}
