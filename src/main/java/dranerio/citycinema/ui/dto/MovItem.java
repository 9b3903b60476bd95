/*
 * Non-header Item for movies, with public string fields, a nine-argument constructor, getters and
 * setters, a search text and two in-place sorts. Fields the constructor does not take (web, trai,
 * genre, mes, imageUrl, cls) start null; totShows starts as "0".
 */
package dranerio.citycinema.ui.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MovItem implements Item {
	public String strID,
	strName, strDetails, strLang, strCert, strUrl, strID1, strLangID, web,
	 trai, genre, mes, order,imageUrl,cls;
	public String totShows = "0";

	public MovItem() {

	}

	@Override
	public String strErrorMsg() {
		// Returns the four-character text "null", not a null reference.
		return "null";
	}

	/**
	 * intID is stored in strID1 and ordr in order.
	 */
	public MovItem(String ID, String Name, String Details, String Lang,
			String Certificate, String URL, String intID, String LangID,
			String ordr) {

		this.strID = ID;
		this.strName = Name;
		this.strDetails = Details;
		this.strLang = Lang;
		this.strCert = Certificate;
		this.strUrl = URL;
		this.strID1 = intID;
		this.strLangID = LangID;
		this.order = ordr;

	}

	public String getID() {
		return strID;
	}

	public void setID(String ID) {
		this.strID = ID;
	}

	public String getID1() {
		return strID1;
	}

	public String getName() {
		return strName;
	}

	public void setName(String Name) {
		this.strName = Name;
	}

	public String getDetails() {
		return strDetails;
	}

	public void setDetails(String Details) {
		this.strDetails = Details;
	}

	public String getUrl() {
		return strUrl;
	}

	public void setUrl(String URL) {
		this.strUrl = URL;
	}

	public String getCert() {
		return strCert;
	}

	public void setCert(String Certificate) {
		this.strCert = Certificate;
	}

	public String getLang() {
		return strLang;
	}

	public void setLang(String Lang) {
		this.strLang = Lang;
	}

	public String getOrder() {
		return order;
	}

	public String getLangID() {
		return strLangID;
	}

	@Override
	public boolean isSection() {

		return false;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String searchString() {
		// Joins name and language with no separator, so "Up" and "English" give "UpEnglish". A
		// null name throws NullPointerException, and a null language appends "null".
		StringBuilder strSearch = new StringBuilder(getName());
		strSearch.append(getLang());

		return strSearch.toString();
	}

	/**
	 * Compares order as text ignoring case, so "10" sorts before "2". The list is sorted in place
	 * and returned, and a null order throws.
	 */
	public ArrayList<MovItem> sortByLanguage(ArrayList<MovItem> commonList)

	{
		Collections.sort(commonList, new Comparator<MovItem>() {
			@Override
			public int compare(MovItem lhs, MovItem rhs) {

				return lhs.getOrder().compareToIgnoreCase(rhs.getOrder());
			}
		});
		return commonList;

	}

	/**
	 * Sorts in place by name ignoring case and returns the same list; a null name throws.
	 */
	public ArrayList<MovItem> sortByMovie(ArrayList<MovItem> commonList)

	{
		Collections.sort(commonList, new Comparator<MovItem>() {
			@Override
			public int compare(MovItem lhs, MovItem rhs) {

				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		return commonList;

	}

}
