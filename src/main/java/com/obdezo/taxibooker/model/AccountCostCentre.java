/*
 * Holds a cost centre as an integer id and a name, built empty, from a JSON dictionary, from
 * another instance or from an Android Parcel, and written back to a Parcel. Equality and hashing
 * use both fields, but ordering uses only the name, so two centres with the same name and
 * different ids compare as 0 yet are not equal.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.utils.JSONObjectEx;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AccountCostCentre implements Parcelable, Comparable<AccountCostCentre>
{
	public static final Parcelable.Creator<AccountCostCentre>CREATOR = new Parcelable.Creator<AccountCostCentre>()
	{
		public AccountCostCentre createFromParcel(Parcel source)
		{
			return new AccountCostCentre(source);
		}
		
		public AccountCostCentre[]newArray(int size)
		{
			return new AccountCostCentre[size];
		}
	};
	
	private int _Id;
	private String _Name;
	
	/**
	 * An id of -1 with an empty name is the unset state, the same values passed as defaults when
	 * reading JSON.
	 */
	public AccountCostCentre()
	{
		_Id = -1;
		_Name= "";
	}
	
	public AccountCostCentre(JSONObjectEx initDict)
	{
		_Id = initDict.optInt("Id", -1);
		_Name = initDict.optString("Name", "");
	}
	
	public AccountCostCentre(AccountCostCentre copy)
	{
		_Id = copy.id();
		// name() turns a null name into "", so the copy never holds null even when the source
		// does.
		_Name = new String(copy.name());
	}
	
    public AccountCostCentre(Parcel in)
    {
    	_Id = in.readInt();
    	_Name = in.readString();
    }
    
	// methods used to update AccountCostCentre without breaking relations
	public void updateValues(int id, String name)
	{
		_Id = id;
		_Name = name;
	}
	
	public void updateName(String name)
	{
		_Name = name;
	}
	
	public int id()
	{
		return _Id;
	}
	
	public void setId(int value)
	{
		_Id = value;
	}
	
	public String name()
	{
		// Returns "" in place of null, since setName, updateValues and the Parcel readers can all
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
		_Id = source.readInt();
		_Name = source.readString();
    }
    
    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
    	// The Parcel constructor and readFromParcel read the id first, then the name, so this
    	// order must stay in step with them.
    	dest.writeInt(_Id);
    	dest.writeString(_Name);
	}
	
    @Override
    public int hashCode()
    {
    	// 17 and 51 are the builder's seed and multiplier; both fields feed the hash so it agrees
    	// with equals.
    	return new HashCodeBuilder(17, 51).append(_Id).append(_Name).toHashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	if (obj == null) return false;
    	if (obj == this) return true;
    	if (obj.getClass() != getClass()) return false;
    	
    	AccountCostCentre that = (AccountCostCentre)obj;
    	return new EqualsBuilder().append(_Id, that._Id).append(_Name, that._Name).isEquals();
    }
    
	@Override
	public int compareTo(AccountCostCentre another)
	{
		// Compares the raw field rather than name(), giving case-sensitive ordering by name alone.
		return _Name.compareTo(another._Name);
	}
    
}
