/*
 * Holds a fixed run as a template id and a name, built empty, from a JSON dictionary, from another
 * instance or from an Android Parcel, and written back to a Parcel. Parcel reads must follow the
 * order writeToParcel uses, template id then name. Equality and hashing use both fields, while
 * compareTo uses only the name.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.utils.JSONObjectEx;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AccountFixedRun implements Parcelable, Comparable<AccountFixedRun>
{
	public static final Parcelable.Creator<AccountFixedRun>CREATOR = new Parcelable.Creator<AccountFixedRun>()
	{
		public AccountFixedRun createFromParcel(Parcel source)
		{
			return new AccountFixedRun(source);
		}
		
		public AccountFixedRun[]newArray(int size)
		{
			return new AccountFixedRun[size];
		}
	};
	
	private int _TemplateId;
	private String _Name;
	
	/**
	 * A template id of -1 with an empty name is the unset state, the same values used as JSON
	 * defaults below.
	 */
	public AccountFixedRun()
	{
		_TemplateId = -1;
		_Name= "";
	}
	
	public AccountFixedRun(JSONObjectEx initDict)
	{
		_TemplateId = initDict.optInt("TemplateId", -1);
		_Name = initDict.optString("Name", "");
	}
	
	public AccountFixedRun(AccountFixedRun copy)
	{
		_TemplateId = copy.TemplateId();
		// name() turns a null name into "", so the copy never holds null.
		_Name = new String(copy.name());
	}
	
    public AccountFixedRun(Parcel in)
    {
    	_TemplateId = in.readInt();
    	_Name = in.readString();
    }
    
	// methods used to update AccountFixedRun without breaking relations
	public void updateValues(int id, String name)
	{
		// The id parameter is stored as the template id; references to this object stay valid
		// because the fields change in place.
		_TemplateId = id;
		_Name = name;
	}
	
	public void updateName(String name)
	{
		_Name = name;
	}
	
	public int TemplateId()
	{
		return _TemplateId;
	}
	
	public void setTemplateId(int value)
	{
		_TemplateId = value;
	}
	
	public String name()
	{
		// Returns "" in place of null, since setName, updateValues and the Parcel readers can
		// store null.
		return _Name == null? "" : _Name;
	}
	
	public void setName(String value)
	{
		_Name = value;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	public void readFromParcel(Parcel source)
    {
		_TemplateId = source.readInt();
		_Name = source.readString();
    }
    
    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
    	// Order here, template id then name, must match the Parcel constructor and readFromParcel.
    	dest.writeInt(_TemplateId);
    	dest.writeString(_Name);
	}
	
    @Override
    public int hashCode()
    {
    	return new HashCodeBuilder(17, 51).append(_TemplateId).append(_Name).toHashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	if (obj == null) return false;
    	if (obj == this) return true;
    	if (obj.getClass() != getClass()) return false;
    	
    	AccountFixedRun that = (AccountFixedRun)obj;
    	return new EqualsBuilder().append(_TemplateId, that._TemplateId).append(_Name, that._Name).isEquals();
    }
    
	@Override
	public int compareTo(AccountFixedRun another)
	{
		// Sorting by name alone means runs that share a name compare as 0 even when their template
		// ids differ.
		return _Name.compareTo(another._Name);
	}
    
}
