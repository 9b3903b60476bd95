/*
 * Public field bag of display strings, counts, flags and a 3D charge amount.
 */
package dranerio.citycinema.ui.dto;

public class DetailItem {
public	String conv, scr, lvl, ru, u, ven, mov,seat,tkts,time,date,rate,
serfeedesc,sertaxdesc,parkdesc, serfee, sertax,parkchar,totamt, discountamt  ;
	public int lv,sv;
	public boolean isserfee,issertax,ispar,rv;
	public double char3d;
}
