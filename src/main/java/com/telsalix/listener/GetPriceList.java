/*
 * Contract taking a list of ids, an IabHelper and a GetPrice object for a price lookup.
 */
package com.telsalix.listener;

import com.telsalix.billing.utill.IabHelper;
import com.telsalix.structure.GetPrice;

import java.util.List;

public interface GetPriceList {
	public void getPrice(List<String> ids, IabHelper mHelper, GetPrice getPriceObject);
}
