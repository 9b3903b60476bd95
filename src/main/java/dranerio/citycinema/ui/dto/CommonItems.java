/*
 * Serializable value holder of loosely named string, number and flag fields. Four constructors set
 * progressively fewer of them, and unset fields keep Java defaults (null, 0, false). It also
 * builds a search text from field 2 and sorts a list in place by field 1.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("serial")
public class CommonItems implements Serializable {

	public String strfield1, strField2, strField4, strField3, strField6,levelmsg;

	public String clas,  avi;

	public boolean strmsg;

	public double advAmt;

	public int rateVisible;
	public int strField5;

	/**
	 * Only the ten-argument constructor sets isFBAvailable; no constructor here sets
	 * isConnectionErr.
	 */
	public boolean isFBAvailable = false;
	public boolean isConnectionErr=false;
	public CommonItems() {

	}

	public CommonItems(String strFld1, String strFld2, String strFld3,
			String strFld4, int strFld5,boolean msg,
			double adv, int vis, String lmsg, boolean isfbAvaila) {

		this.strfield1 = strFld1;
		this.strField2 = strFld2;
		this.strField3 = strFld3;
		this.strField4 = strFld4;
		this.strField5 = strFld5;
		this.strmsg=msg;
		this.advAmt=adv;
		this.rateVisible=vis;
		this.levelmsg=lmsg;
		this.isFBAvailable = isfbAvaila;

	}

	public CommonItems(String strFld1, String strFld2, String strFld3,
			String strFld4) {

		this.strfield1 = strFld1;
		this.strField2 = strFld2;
		this.strField3 = strFld3;
		this.strField4 = strFld4;

	}

	/**
	 * The third argument goes to strField4, so strField3 stays null here.
	 */
	public CommonItems(String strFld1, String strFld2, String strFld4) {

		this.strfield1 = strFld1;
		this.strField2 = strFld2;
		this.strField4 = strFld4;

	}

	public CommonItems(String strFld1, String strFld2) {

		this.strfield1 = strFld1;
		this.strField2 = strFld2;

	}

	public String getField1() {
		return strfield1;
	}

	public String getField2() {
		return strField2;
	}

	public String getField3() {
		return strField3;
	}

	public String getField4() {
		return strField4;
	}

	public int getField5() {
		return strField5;
	}

	public String getField6() {
		return strField6;
	}

	
	public boolean getMsg() {
		return strmsg;
	}
	
	public double getAdv() {
		return advAmt;
	}
	
	public int getVis() {
		return rateVisible;
	}
	
	public String getLevMsg() {
		return levelmsg;
	}

	public String searchString() {

		// String.valueOf turns a null field 2 into the text "null"; otherwise the result equals
		// field 2.
		StringBuilder strSearch = new StringBuilder(String.valueOf(getField2()));

		return strSearch.toString();
	}

	/**
	 * Sorts the given list in place, ignoring case on field 1, and returns the same list; this
	 * object's own fields are not read. For example "b", "A", "c" become "A", "b", "c". A null
	 * list or a null field 1 in a compared element throws NullPointerException.
	 */
	public ArrayList<CommonItems> sortByID(ArrayList<CommonItems> commonList)

	{
		Collections.sort(commonList, new Comparator<CommonItems>() {
			@Override
			public int compare(CommonItems lhs, CommonItems rhs) {
				return lhs.getField1().compareToIgnoreCase(rhs.getField1());
			}
		});

		return commonList;
	}

}
