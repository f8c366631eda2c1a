package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.interfaces.IAddressDetails;

import java.util.ArrayList;

public class RecentLocations {

	private ArrayList<IAddressDetails> _List;

	public RecentLocations()
	{
		_List = new ArrayList<IAddressDetails>(0);
	}

	public boolean addRecent(IAddressDetails address, boolean isPickup)
	{
		boolean Result = false;

		if (address == null)
			Result = false;
		// An invalid address is still accepted as a drop-off, unless it is a directory address with an invalid suburb
		else if (address.isValidAddress()
				|| (!isPickup && !(address instanceof BookingDirectoryAddress && !((BookingDirectoryAddress) address).isValidSuburb())))
		{
			int Count = _List.size();

			boolean Found = false;

			for (int CurIndex=Count-1; CurIndex>=0; CurIndex--)
			{
				IAddressDetails CurAddress = _List.get(CurIndex);

				boolean IsEqual = CurAddress.isEqualToLocation(address);

				if (IsEqual)
				{
					Found = true;
					break;
				}
			}

			if (!Found)
			{
				if (Count > 5)
				{
					_List.remove(4);
				}

				_List.add(0, address);

				Result = true;
			}
		}

		return Result;
	}

	public boolean appendAddress(IAddressDetails address, boolean isPickup)
	{
		boolean Result = false;

		// An invalid address is still accepted as a drop-off, unless it is a directory address with an invalid suburb
		if (address.isValidAddress()
				|| (!isPickup && !(address instanceof BookingDirectoryAddress && !((BookingDirectoryAddress) address).isValidSuburb())))
		{
			int Count = _List.size();

			boolean Found = false;

			for (int CurIndex=Count-1; CurIndex>=0; CurIndex--)
			{
				IAddressDetails CurAddress = _List.get(CurIndex);

				boolean IsEqual = CurAddress.isEqualToLocation(address);

				if (IsEqual)
				{
					Found = true;
					break;
				}
			}

			if (!Found)
			{
				if (Count < 5)
				{
					_List.add(Count, address);

				}

				Result = true;
			}
		}

		return Result;
	}

	public ArrayList<IAddressDetails> list()
	{
		return _List;
	}

}
