/*
 * Serializable bag of string fields; every field starts null except MaxTxts.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;

public class GlobalItem implements Serializable {
	public String moviename,venuename,venueid,showdate,
	 theatreTransId,transId,movieid,
regionName,selmode,showid,smallAdString,actor, lang,music, certificate, director, classdetails, day,daydate,imgURL,eventid, lvldesc,lvlid,showtime,stateName;
	public String LevelMsg,showdesc,tktrate,tmpeventid,theatrename,regionID,stateID,theatreid;
	public String ratevisible,adv,showdatetime,displaydate;
	/**
	 * MaxTxts starts as the text "0" rather than null.
	 */
	public String externalMid,MaxTxts="0";
	
}
