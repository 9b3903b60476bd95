/*
 * Serializable offer record with three strings that start null. It also has a list field of the
 * same type, which only the three-argument constructor creates, empty.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class OfferAvailityItem implements Serializable {

	public ArrayList<OfferAvailityItem> OfferAvailityItem;

	public String IsOfferEnabled = null;

	public String OfferDesc = null;

	public String TCUrl = null;

	public String getIsOfferEnabled() {
		return this.IsOfferEnabled;
	}

	public String getOfferDesc() {
		return this.OfferDesc;
	}

	public String getTCUrl() {
		return this.TCUrl;
	}

	public OfferAvailityItem(String isoffenanled, String offrdesc, String tcurl) {
		OfferAvailityItem = new ArrayList<OfferAvailityItem>();
		IsOfferEnabled = isoffenanled;
		OfferDesc = offrdesc;
		TCUrl = tcurl;

	}

	/**
	 * Leaves the list field null and all three strings null.
	 */
	public OfferAvailityItem() {

	}
}
