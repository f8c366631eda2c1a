/*
 * Stores two sound-alert flags, one for accept and one for approach. They are either both off or
 * read from a JSON object, can be changed through setters, and are written back by encode under
 * the keys the constructor reads.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

public class SoundNotifications
{
    private boolean _SoundOnAccept;
    private boolean _SoundOnApproach;

    public SoundNotifications()
    {
        _SoundOnAccept = false;
        _SoundOnApproach = false;
    }

    public SoundNotifications(JSONObjectEx initDict)
    {
        _SoundOnAccept = initDict.optBoolean("SoundOnAccept", false);
        _SoundOnApproach = initDict.optBoolean("SoundOnApproach", false);
    }

    /**
     * Each put has its own try, so a failure on the first key still lets the second be written. A
     * failure is dropped without logging, which leaves that key out of the result.
     */
    public JSONObjectEx encode()
    {
        JSONObjectEx SoundNotificationsDict = new JSONObjectEx();

        try
        {
            SoundNotificationsDict.put("SoundOnAccept", _SoundOnAccept);
        }
        catch (JSONExceptionEx ex)
        {
            // Ignored
        }

        try
        {
            SoundNotificationsDict.put("SoundOnApproach", _SoundOnApproach);
        }
        catch (JSONExceptionEx ex)
        {
            // Ignored
        }

        return SoundNotificationsDict;
    }

    public boolean soundOnAccept()
    {
        return _SoundOnAccept;
    }

    public void setSoundOnAccept(boolean value)
    {
        _SoundOnAccept = value;
    }

    public boolean soundOnApproach()
    {
        return _SoundOnApproach;
    }

    public void setSoundOnApproach(boolean value)
    {
        _SoundOnApproach = value;
    }
}
