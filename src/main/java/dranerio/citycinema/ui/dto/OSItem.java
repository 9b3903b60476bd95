/*
 * Public field bag of strings, amounts and ids; the three status ints start at 0.
 */
package dranerio.citycinema.ui.dto;

public class OSItem {
	public String Venue, movDesc, u, dispTime, dispDate ,date,seats;
	public double amt,oc,tktamt;
	public int lvlID,eveID,venueID,id,tkts,ttid;
	
	public int rfStatus=0;
	public int payStatus=0;
	public int Status_Type=0;
	public String authcode;
}
