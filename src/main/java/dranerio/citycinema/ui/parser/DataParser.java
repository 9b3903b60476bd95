/*
 * Turns delimited text into lists of UI data objects for the cinema screens. Each static method
 * splits the input into records on "|" or "||", splits each record on ":", "^", "%" or "~", and
 * copies fields by position. Whitespace-only input gives an empty list, or an empty AppItem from
 * app. A record with fewer fields than a method reads throws ArrayIndexOutOfBoundsException, a
 * subclass of the declared IndexOutOfBoundsException, and a non-numeric field that is parsed
 * throws NumberFormatException. The only shared state is pref, which movie and movie1 rebuild from
 * their Context before reading the image URL template.
 */
package dranerio.citycinema.ui.parser;

import android.content.Context;

import java.util.ArrayList;

import dranerio.citycinema.ui.dto.AppItem;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.DetailItem;
import dranerio.citycinema.ui.dto.Item;
import dranerio.citycinema.ui.dto.MovItem;
import dranerio.citycinema.ui.dto.OSItem;
import dranerio.citycinema.ui.dto.ShowTimeItem;
import dranerio.citycinema.ui.dto.ShowTimeTitle;
import dranerio.citycinema.ui.utils.Preferences;

public class DataParser {
	protected Context _context;
	/**
	 * Shared across all calls and replaced on each call to movie or movie1; only those two methods
	 * read it.
	 */
	private static Preferences pref;
	public DataParser(Context context){
		this._context = context;
	}
	/**
	 * Reads "id:name" pairs joined by "|", and only the first two colon parts count: "1:A|2:B:C"
	 * gives ("1","A") and ("2","B"), while a pair with no colon throws.
	 */
	public static ArrayList<CommonItems> state(String data)
			throws IndexOutOfBoundsException {
		ArrayList<CommonItems> flds = new ArrayList<CommonItems>();
		
		if (data.trim().length() > 0) {
			String[] stdata = data.split("\\|");
			String[] str;
				for (int i = 0; i < stdata.length; i++) {
					str=stdata[i].split(":");
					CommonItems std = new CommonItems(str[0], str[1]);
					flds.add(std);
				}
		}
		return flds;
	}
	/**
	 * Uses the same "id:name|id:name" format and rules as state.
	 */
	public static ArrayList<CommonItems> region(String data)
			throws IndexOutOfBoundsException {
		ArrayList<CommonItems> flds = new ArrayList<CommonItems>();
		
		if (data.trim().length() > 0) {
			String[] stdata = data.split("\\|");
			String[] str;
				for (int i = 0; i < stdata.length; i++) {
					str=stdata[i].split(":");
					CommonItems std = new CommonItems(str[0], str[1]);
					flds.add(std);
				}
		}
		return flds;
	}
	/**
	 * Uses the same pair format as state.
	 */
	public static ArrayList<CommonItems> venue(String data)
			throws IndexOutOfBoundsException {
		ArrayList<CommonItems> flds = new ArrayList<CommonItems>();
		
		if (data.trim().length() > 0) {
			String[] stdata = data.split("\\|");
			String[] str;
				for (int i = 0; i < stdata.length; i++) {
					str=stdata[i].split(":");
					CommonItems std = new CommonItems(str[0], str[1]);
					flds.add(std);
				}
		}
		return flds;
	}
	/**
	 * Like venue, but puts a prompt entry with key "0" first, so parsed venues start at position
	 * 1; blank input gets no prompt either.
	 */
	public static ArrayList<CommonItems> svenue(String data)
			throws IndexOutOfBoundsException {
		ArrayList<CommonItems> flds = new ArrayList<CommonItems>();
		
		if (data.trim().length() > 0) {
			String[] stdata = data.split("\\|");
			String[] str;
				CommonItems std = new CommonItems("0", "Collect in location");
				flds.add(std);
				for (int i = 0; i < stdata.length; i++) {
					str=stdata[i].split(":");
					std = new CommonItems(str[0], str[1]);
					flds.add(std);
				}
		}
		return flds;
	}
	/**
	 * Each "|"-separated value is both key and text, after a "0" prompt entry, so "X|Y" gives
	 * three items.
	 */
	public static ArrayList<CommonItems> snationality(String data)
			throws IndexOutOfBoundsException {
		ArrayList<CommonItems> flds = new ArrayList<CommonItems>();
		
		if (data.trim().length() > 0) {
			String[] stdata = data.split("\\|");
				CommonItems std = new CommonItems("0", "Choose nationality");
				flds.add(std);
				for (int i = 0; i < stdata.length; i++) {
					std = new CommonItems(stdata[i], stdata[i]);
					flds.add(std);
				}
		}
		return flds;
	}
	/**
	 * Has no blank-input check: an empty array still yields the single prompt entry, and a null
	 * array throws NullPointerException.
	 */
	public static ArrayList<CommonItems> snation(String[] stdata)
			throws IndexOutOfBoundsException {
		ArrayList<CommonItems> flds = new ArrayList<CommonItems>();
		
				CommonItems std = new CommonItems("0", "Choose nationality");
				flds.add(std);
				for (int i = 0; i < stdata.length; i++) {
					std = new CommonItems(stdata[i], stdata[i]);
					flds.add(std);
				}
		
		return flds;
	}
	 /**
	  * Each record needs at least three colon parts: "a:b:c" gives ("a","b","c"), and any parts
	  * after the third are ignored.
	  */
	 public static ArrayList<CommonItems> date(String data) throws IndexOutOfBoundsException {
			ArrayList<CommonItems> flds=new ArrayList<CommonItems>();
			if(data.trim().length()>0){
				String[] stdata=data.split("\\|");
				String[] arr;
					for (int i = 0; i < stdata.length; i++){
						 arr=stdata[i].split(":");
						 CommonItems dt =new CommonItems(arr[0],arr[1],arr[2]);
				    	 flds.add(dt);
					}
			}
			return flds;
	    }
	 /**
	  * Records are joined by "||" and fields by "^". A record needs at least nine fields (up to
	  * index 8), and fields 5 and 6 are never read. String.split drops trailing empty strings, so
	  * the optional fields 9 and 10 are read only when the length shows they are present.
	  */
	 public static ArrayList<MovItem> movie(String data,Context cn,String showdate) throws IndexOutOfBoundsException {
			ArrayList<MovItem> movie=new ArrayList<MovItem>();
			String img;
			if(data.trim().length()>0){
				String[] stdata=data.split("\\|\\|");
				String[] str;
				pref =new Preferences(cn);
				
				for(int i=0;i<stdata.length;i++)
				{
					str=stdata[i].split("\\^");
					// The movie id (field 0) is substituted into the IMAGEURL preference through
					// String.format.
					img=String.format(pref.getPref("IMAGEURL"), str[0]);
					MovItem mi = new MovItem(str[1], str[2], showdate, str[3],str[4], img,str[0],str[7],"0");
					mi.cls=str[8]; 
					if(str.length>9)
					{
						mi.mes= str[9];
					}
					// Optional as well: a blank poster, the last field, is dropped by split.
					if(str.length>10)
					{
						mi.imageUrl=str[10];
					}
					movie.add(mi);
					}
			}
			return movie;
	    }
	 /**
	  * Rows are split on "|" and fields on "%", and field 1 is the theatre id. A ShowTimeTitle
	  * holding field 2 goes in before a row whenever its theatre id differs from the previous
	  * row's. Ids 5,5,7,5 give title,item,item,title,item,title,item, so a theatre that comes back
	  * after another one gets a second header.
	  */
	 public static ArrayList<Item> showtime(String data) throws IndexOutOfBoundsException {
			ArrayList<Item> flds=new ArrayList<Item>();
			// theatre id of the previous row; a new title is added when it changes
			int id=0;
			if(data.trim().length()>0){
				String[] stdata=data.split("\\|");
				String[] str;
						flds.clear();
				for (int i = 0; i < stdata.length; i++) {
					str=stdata[i].split("\\%");
					// Throws NumberFormatException when field 1 is not an integer.
					int theatreid=Integer.parseInt(str[1]);
					String s=str[2];
					// Seeding id from the first row sends that row to the matching branch, so it
					// gets exactly one title even when its theatre id equals the initial 0.
					if(i==0)
					{
						id=theatreid;
						 ShowTimeTitle sttitle=new ShowTimeTitle(str[2]);
						 flds.add(sttitle);
					}
					if(id==theatreid)
					{
					 // Field order is 0 eid, 1 id, 2 name, 3 sid, 4 sname, 5 stime, 6 time, 7
					 // clsd.
					 ShowTimeItem stitem=new ShowTimeItem ();
					 stitem.id =str[1];
					 stitem.name =str[2];
					 stitem.eid =str[0];
					 stitem.time =str[6]; 
					 stitem.stime =str[5];
					 stitem.sid =str[3];
					 stitem.sname =str[4];
					 stitem.clsd=str[7];
					flds.add(stitem);
					}
					else
					{
						id=theatreid;
						 ShowTimeTitle sttitle=new ShowTimeTitle(str[2]);
						 flds.add(sttitle);
						 ShowTimeItem stitem=new ShowTimeItem ();
						 stitem.id =str[1];
						 stitem.name =str[2];
						 stitem.eid =str[0];
						 stitem.time =str[6]; 
						 stitem.stime =str[5];
						 stitem.sid =str[3];
						 stitem.sname =str[4];
						 stitem.clsd=str[7];
						flds.add(stitem);
					}
			    	 
				}
					}
				

			return flds;
	    }
	
	 /**
	  * An input of exactly "0" yields a single item flagged isConnectionErr instead of parsed
	  * records. Otherwise each "|" record is split on "~" and needs nine fields, and fields 4, 7
	  * and 8 must be integers.
	  */
	 public static ArrayList<CommonItems> showclass(String data) throws IndexOutOfBoundsException {
			ArrayList<CommonItems> flds=new ArrayList<CommonItems>();
			if(data.trim().length()>0){
				if(data.equals("0"))
				{
					CommonItems cm=new CommonItems();
					cm.isConnectionErr=true;
					flds.add(cm);
				}
				else
				{
				String[] stdata=data.split("\\|");
				String[] str;
				for(int i=0;i<stdata.length;i++)
				{
					 str=stdata[i].split("~");
					 // Skips a record made only of "~" characters, because split then returns an
					 // empty array.
					 if(str.length>0)
					 {
					 CommonItems cm= new CommonItems();
					 cm.strfield1 =str[0];
					 cm.strField2 =str[1];
					 cm.strField3=str[2];
					 cm.strField4=str[3];
					 cm.rateVisible=Integer.parseInt(str[4]);
					 cm.avi=str[5];
					cm.clas=str[6];
					cm.strField5=Integer.parseInt(str[7]);
					Integer.parseInt(str[8]);
					flds.add(cm);
					 }
				}
			}
			}
			return flds;
	    }
	 
	 /**
	  * Uses the same "||" and "^" record format as movie, but fills the fields one by one. The
	  * trai flag picks field 11 or field 12 as imageUrl, so records need at least 12 or 13 fields.
	  */
	 public static ArrayList<MovItem> movie1(String data,Context con,boolean trai) throws IndexOutOfBoundsException {
			ArrayList<MovItem> movie=new ArrayList<MovItem>();
			String img;
			if(data.trim().length()>0){
				String[] stdata=data.split("\\|\\|");
				String[] str;
				pref=new Preferences(con);
				
				for(int i=0;i<stdata.length;i++)
				{
					str=stdata[i].split("\\^");
					img=String.format(pref.getPref("IMAGEURL"), str[0]);
					
					MovItem mi = new MovItem(); 
					mi.strID = str[0];
					 mi.strName =str[1];
					 mi.strLang =str[2];
					 mi.strCert =str[3];
					 mi.strUrl =img;
					 mi.strDetails =str[4];
					 mi.genre=str[5];
					  mi.trai=str[9]; 
					mi.web=str[10];
					if(trai) mi.imageUrl= str[11];
					else
					{
					  mi.imageUrl=str[12];	
					}
					
					// Any record that gets this far already has at least 12 fields, so mes is
					// always set to field 11.
					if(str.length>11)
					{
						mi.mes= str[11];
					}
					movie.add(mi);
					}
			}
			return movie;
	    }
	 
	 /**
	  * Fields are reordered: "a:b:c" becomes CommonItems("b","c","a","0"), with "0" as a fixed
	  * fourth value.
	  */
	 public static ArrayList<CommonItems> showtime2(String data) throws IndexOutOfBoundsException {
			ArrayList<CommonItems> flds=new ArrayList<CommonItems>();
			if(data.trim().length()>0){
				String[] stdata=data.split("\\|");
				String[] str;
				for (int i = 0; i < stdata.length; i++) {
					 str=stdata[i].split(":");
					 CommonItems fld=new CommonItems(str[1],str[2],str[0],"0");
					 flds.add(fld);
					
				}
			}
			return flds;
	    }
	 
	 /**
	  * Reads only the first three "|" fields as one item, so the result holds at most one entry.
	  * Input made only of "|" splits to an empty array and gives an empty list.
	  */
	 public static ArrayList<CommonItems> BS1(String data) throws IndexOutOfBoundsException {
			ArrayList<CommonItems> flds=new ArrayList<CommonItems>();
			if(data.trim().length()>0){
				String[] stdata=data.split("\\|");
				if(stdata.length>0)
				{
					flds.clear();
					CommonItems cm= new CommonItems();
					 cm.strfield1 =stdata[0];
					 cm.strField2 =stdata[1];
					 cm.strField3=stdata[2];
					 flds.add(cm);
				}
			}
			return flds;
	    }
	 /**
	  * Same as BS1 but reads only the first two fields.
	  */
	 public static ArrayList<CommonItems> BS(String data) throws IndexOutOfBoundsException {
			ArrayList<CommonItems> flds=new ArrayList<CommonItems>();
			if(data.trim().length()>0){
				String[] stdata=data.split("\\|");
				if(stdata.length>0)
				{
					flds.clear();
					CommonItems cm= new CommonItems();
					 cm.strfield1 =stdata[0];
					 cm.strField2 =stdata[1];
					 flds.add(cm);
				}
			}
			return flds;
	    }
	 /**
	  * Always returns a non-null AppItem, and blank input leaves it default-constructed. Fields 0
	  * to 5 are required, 6 and 7 are skipped, and later fields are filled according to the
	  * length.
	  */
	 public static  AppItem app(String data) throws IndexOutOfBoundsException {
			AppItem app = new AppItem();
			if (data.trim().length() > 0) {
				String[] stdata=data.split("\\|");
				app.ws = stdata[0]; 
				app.app = stdata[1]; 
				app.desc = stdata[2]; 
				app.img = stdata[3]; 
				app.up = Boolean.parseBoolean(stdata[4]); 
				// A fixed format pattern that does not depend on the input.
				app.cf = "{0:0,0.000}";
				app.lp=stdata[5];
				if(stdata.length>8)
				{
					app.bannerImage=stdata[8];
				}
				
				// Checked with == rather than >, so field 9 becomes externalUrl only when there
				// are exactly ten fields. With twelve fields, bannerImage, movieId and movieName
				// are set but externalUrl is not.
				if(stdata.length==10)
				{
					app.externalUrl=stdata[9];
				}
				if(stdata.length>10)
				{
					app.movieId=stdata[10];
				}
				if(stdata.length>11)
				{
					app.movieName=stdata[11];
				}
				if(stdata.length>12)
				{
					app.movieLang=stdata[12];
				}
				if(stdata.length>13)
				{
					app.movieCertificate=stdata[13];
				}
				if(stdata.length>14)
				{
					app.movieImageUrl=stdata[14];
				}
				}
			return app;
		}
	 /**
	  * Splits one "~"-separated record and reads fields by position out of order. It needs at
	  * least 39 fields (up to index 38), with field 21 a double and fields 34 and 35 integers.
	  */
	 public static  ArrayList<DetailItem> Trans(String data) throws IndexOutOfBoundsException {
			ArrayList<DetailItem> flds = new ArrayList<DetailItem>();
			if (data.trim().length() > 0) {
				String[] stdata=data.split("~");
				if(stdata.length>0)
				{
					flds.clear();
					DetailItem cm= new DetailItem();
					
					 cm.mov = stdata[23];
					 cm.ven = stdata[3];
					 cm.scr = stdata[27];
					 cm.date = stdata[28];
					 cm.time = stdata[29];
					 cm.lvl = stdata[24];
					 cm.tkts = stdata[14];
					 cm.seat = stdata[11];
					 cm.rate = stdata[22];
					 cm.conv = stdata[17];
					 cm.totamt=stdata[16];
					 cm.char3d = Double.parseDouble(stdata[21]);
					 cm.parkchar = stdata[20];
					 cm.discountamt = stdata[19];
					 cm.u = stdata[37];
					 cm.ru = stdata[38];
					 cm.sv= Integer.parseInt(stdata[34]);
					 cm.lv= Integer.parseInt(stdata[35]);
					flds.add(cm);
				}
			}
		
			return flds;
		}
	 
	 /**
	  * Records are split on "||" and fields on "^". Each record needs at least 21 fields, and
	  * fields 3 and 4 are not read. The id, status and level fields are parsed as integers and the
	  * amount fields as doubles, so one malformed value throws and drops the whole list.
	  */
	 public static ArrayList<OSItem> OS(String data) throws IndexOutOfBoundsException {
	    	int size;
			ArrayList<OSItem> flds=new ArrayList<OSItem>();
			
			if(data.trim().length()>0){
				String[] str;
				String[] stdata=data.split("\\|\\|");
				if(stdata.length>0)
				{
					flds.clear();
					size=stdata.length;
					for(int i=0;i<size;i++)
					{
					str=stdata[i].split("\\^");
					OSItem os=new OSItem();
					os.ttid=Integer.parseInt(str[0]);
					os.venueID=Integer.parseInt(str[1]);
					os.date=str[2];
					os.movDesc=str[5];
					os.id=Integer.parseInt(str[6]);
					os.tkts=Integer.parseInt(str[7]);
					os.seats=str[8];
					os.Venue=str[9];
					os.rfStatus=Integer.parseInt(str[10]);
					os.payStatus=Integer.parseInt(str[11]);
					os.authcode=str[12];
					os.tktamt=Double.parseDouble(str[13]);
					os.amt=Double.parseDouble(str[14]);
					os.eveID=Integer.parseInt(str[15]);
					os.lvlID=Integer.parseInt(str[16]);
					os.oc=Double.parseDouble(str[17]);
					os.Status_Type=Integer.parseInt(str[18]);
					os.dispDate=str[19];
					os.u=str[20];
					flds.add(os);
					}
				}
			
			}
			return flds;
	    }
	
}
