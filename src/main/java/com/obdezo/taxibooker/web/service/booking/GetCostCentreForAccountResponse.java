/*
 * Collects the cost centres of a successful reply into a TreeSet and hands them out as a list. The
 * set keeps them in their natural order and drops any that compare equal to one already added.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.model.AccountCostCentre;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

import java.util.ArrayList;
import java.util.TreeSet;

public class GetCostCentreForAccountResponse extends JSONResponse
{
    private TreeSet<AccountCostCentre> costCentreTreeSet;

    public GetCostCentreForAccountResponse(final JSONObjectEx data)
	{
		super(data);
		if (rawData() != null) init();
	}

	@Override
	public boolean init()
	{
		if (success())
		{
            // A successful reply without an array leaves an empty set, so list() then returns an
            // empty list.
            costCentreTreeSet = new TreeSet<>();

            if (dataArray() != null)
            {
                final int CostCentreCount = dataArray().length();

                for (int I = 0; I < CostCentreCount; I++)
                {
                    final AccountCostCentre costCentre = new AccountCostCentre(dataArray().optJSONObject(I));
                    // If two entries compare equal, add keeps the first one and discards the later
                    // one.
                    costCentreTreeSet.add(costCentre);
                }
            }
		}
		return true;
	}

	/**
	 * Call this only after a successful reply, since only then is the set created. Each call
	 * copies the set into a new ArrayList, so changing the list leaves the set unchanged.
	 */
	public ArrayList<AccountCostCentre> list()
	{
		ArrayList<AccountCostCentre> accountCostCentres = new ArrayList<>();
		accountCostCentres.addAll(costCentreTreeSet);
        return accountCostCentres;
	}
}
