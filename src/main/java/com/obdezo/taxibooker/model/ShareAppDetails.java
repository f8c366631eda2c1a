/*
 * Holds the app link and the share texts for email, SMS, Facebook and Twitter. Each is read once
 * from a JSON object, with an empty string as the fallback for a missing key, and is then only
 * read.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class ShareAppDetails
{
    private String appLink;
    private String emailText;
    private String smsText;
    private String facebookText;
    private String twitterText;

    public ShareAppDetails(JSONObjectEx initDict)
    {
        appLink = initDict.optString("AppLink", "");
        emailText = initDict.optString("EmailText", "");
        smsText = initDict.optString("SMSText", "");
        // The key is spelled FaceBookText, with a capital B, and must match the server exactly.
        facebookText = initDict.optString("FaceBookText", "");
        twitterText = initDict.optString("TwitterText", "");
    }

    public String getAppLink()
    {
        return appLink;
    }

    public String getEmailText()
    {
        return emailText;
    }

    public String getSmsText()
    {
        return smsText;
    }

    public String getFacebookText()
    {
        return facebookText;
    }

    public String getTwitterText()
    {
        return twitterText;
    }
}
