/*
 * Turns JSON response text into lists of the app's data objects: states, regions, venues, show
 * dates, movies, seat classes, seat layouts, offers, transactions, food products, order status,
 * login and profile data. Each static method takes the raw text and returns an ArrayList that is
 * empty when the text is null. Otherwise it parses the text with org.json and throws JSONException
 * when the text is malformed or when a key read with a get call is missing. Responses that are a
 * single object still come back as a one-element list, so every caller handles a list. The methods
 * do not call one another; the only state they share is the static Preferences field, which the
 * movie methods replace before they build image URLs.
 */
package dranerio.citycinema.ui.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.DetailItem;
import dranerio.citycinema.ui.dto.FBProductItem;
import dranerio.citycinema.ui.dto.Item;
import dranerio.citycinema.ui.dto.MasterDTOItem;
import dranerio.citycinema.ui.dto.MovItem;
import dranerio.citycinema.ui.dto.OSItem;
import dranerio.citycinema.ui.dto.OfferAvailityItem;
import dranerio.citycinema.ui.dto.PendingStatusItem;
import dranerio.citycinema.ui.dto.RowItem;
import dranerio.citycinema.ui.dto.ScheduleShowClassItem;
import dranerio.citycinema.ui.dto.ScheduleShowItem;
import dranerio.citycinema.ui.dto.SeatItem;
import dranerio.citycinema.ui.dto.ShowTimeTitle;
import dranerio.citycinema.ui.dto.applyofferItem;
import dranerio.citycinema.ui.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every parsing method is static, so callers can use them without an instance. The constructor
 * only stores a context.
 */
public class JSONParser {

    /**
     * Set by the constructor. The static methods take their own Context parameter and do not read
     * this field.
     */
    protected Context _context;

    /**
     * Static, so it is shared by all callers. movie, movie1 and movie2 each overwrite it with a
     * new Preferences built from their Context, and it holds whichever one was set last.
     */
    private static Preferences pref;

    public JSONParser(Context ctx) {
        _context = ctx;
    }


    /**
     * Expects an object whose "StateMasterDTOItems" array holds one entry per state.
     * RegionDTOItems is read with getString, so a nested array or object is kept as its JSON text
     * rather than being parsed here.
     */
    public static ArrayList<CommonItems> states(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            JSONArray jsonArray = null;
            JSONObject obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("StateMasterDTOItems");

            int arrLength = jsonArray.length();
            String stateid, statename, regionItems;

            CommonItems item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                stateid = jsonObj.getString("StateId");
                statename = jsonObj.getString("StateName");
                regionItems = jsonObj.getString("RegionDTOItems");

                item = new CommonItems(stateid, statename, regionItems);
                arrData.add(item);
            }
        }

        return arrData;
    }

    /**
     * The input must be a bare JSON array, not an object wrapping one; new JSONArray throws
     * JSONException when the text starts with an object.
     */
    public static ArrayList<CommonItems> regions(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            JSONArray jsonArray = null;
            jsonArray = new JSONArray(data);


            int arrLength = jsonArray.length();
            String regionid, regionname;

            CommonItems item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                regionid = jsonObj.getString("Region_id");
                regionname = jsonObj.getString("Region_Name");

                item = new CommonItems(regionid, regionname);
                arrData.add(item);
            }
        }

        return arrData;
    }


    /**
     * Max_Tickets goes into the third slot of CommonItems as a string, even when the server sends
     * it as a number.
     */
    public static ArrayList<CommonItems> theatres(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            JSONArray jsonArray = null;
            JSONObject obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("VenueMasterDTOItems");
            int arrLength = jsonArray.length();
            String thrid, thrname, maxTickets;

            CommonItems item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                thrid = jsonObj.getString("VenueId");
                thrname = jsonObj.getString("VenueName");
                maxTickets = jsonObj.getString("Max_Tickets");

                item = new CommonItems(thrid, thrname, maxTickets);
                arrData.add(item);
            }
        }

        return arrData;
    }

    /**
     * Builds four-string CommonItems in the order ScheduleDate, Day, Day_Date, ScheduleDateF, so
     * code reading the fourth slot gets ScheduleDateF here.
     */
    public static ArrayList<CommonItems> showdate(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            JSONArray jsonArray = null;
            JSONObject obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("TheatreScheduleDateItems");

            int arrLength = jsonArray.length();
            String date, day, strDate, strFormatedDate;

            CommonItems item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                date = jsonObj.getString("ScheduleDate");
                day = jsonObj.getString("Day");
                strDate = jsonObj.getString("Day_Date");
                strFormatedDate = jsonObj.getString("ScheduleDateF");

                item = new CommonItems(date, day, strDate, strFormatedDate);
                arrData.add(item);
            }
        }

        return arrData;
    }

    /**
     * Uses the same four-slot CommonItems shape as showdate but reads JsonDateDTOItems with other
     * keys. strDate fills the first slot and DayOfWeek fills the fourth, so the fourth slot holds
     * different data than it does in showdate.
     */
    public static ArrayList<CommonItems> showdate1(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            JSONArray jsonArray = null;
            JSONObject obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("JsonDateDTOItems");

            int arrLength = jsonArray.length();
            String date, day, strDate, strFormatedDate;

            CommonItems item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                date = jsonObj.getString("strDate");
                day = jsonObj.getString("Day");
                strDate = jsonObj.getString("Day_Date");
                strFormatedDate = jsonObj.getString("DayOfWeek");

                item = new CommonItems(date, day, strDate, strFormatedDate);
                arrData.add(item);
            }
        }

        return arrData;
    }

    /**
     * One MovItem per entry of MovieMasterDTOItem. The image URL is built from ExternalMovieID,
     * and the order sequence is fixed at "0" because it is not read from the input.
     */
    public static ArrayList<MovItem> movie(String data, Context ctx) throws JSONException {

        ArrayList<MovItem> arrData = new ArrayList<>();
        // Replaces the shared static Preferences with one for this Context before IMAGEURL is read
        // inside the loop.
        pref = new Preferences(ctx);

        if (data != null) {
            JSONArray jsonArray = null;
            JSONObject obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("MovieMasterDTOItem");

            int arrLength = jsonArray.length();
            String id, title, releasedate, language, certificate, img;

            MovItem item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                id = jsonObj.getString("MovieId");

                title = jsonObj.getString("MovieDescription");

                releasedate = jsonObj.getString("ReleaseDate");

                language = jsonObj.getString("MovieLanguage");

                certificate = jsonObj.getString("Certificate");

                // The IMAGEURL preference is used as a format pattern. A pattern like "img/%s.jpg"
                // with ExternalMovieID "123" gives "img/123.jpg". If the pattern has no
                // placeholder, the ID is left out. If getPref yields null, String.format throws
                // NullPointerException.
                img = String.format(pref.getPref("IMAGEURL"), jsonObj.getString("ExternalMovieID"));

                item = new MovItem(id, title, releasedate, language, certificate, img,
                        jsonObj.getString("ExternalMovieID"), jsonObj.getString("LanguageId"),
                        "0");
                // totShows is a public field set after construction, because the constructor does
                // not take the show count.
                item.totShows = jsonObj.getString("Total_Shows");

                arrData.add(item);
            }
        }

        return arrData;
    }


    /**
     * Same output as movie with two differences: the image URL is formatted with MovieId instead
     * of ExternalMovieID, and the order sequence comes from OrderSequence.
     */
    public static ArrayList<MovItem> movie1(String data, Context ctx) throws JSONException {

        ArrayList<MovItem> arrData = new ArrayList<>();
        pref = new Preferences(ctx);
        if (data != null) {
            JSONArray jsonArray = null;
            JSONObject obj = new JSONObject(data);
            jsonArray = obj.getJSONArray("MovieMasterDTOItem");


            int arrLength = jsonArray.length();
            String id, title, releasedate, language, certificate, img;

            MovItem item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                id = jsonObj.getString("MovieId");

                title = jsonObj.getString("MovieDescription");

                releasedate = jsonObj.getString("ReleaseDate");

                language = jsonObj.getString("MovieLanguage");

                certificate = jsonObj.getString("Certificate");

                img = String.format(pref.getPref("IMAGEURL"), jsonObj.getString("MovieId"));

                item = new MovItem(id, title, releasedate, language, certificate, img
                        , jsonObj.getString("ExternalMovieID"), jsonObj.getString("LanguageId"),
                        jsonObj.getString("OrderSequence"));
                item.totShows = jsonObj.getString("Total_Shows");
                arrData.add(item);

            }
        }

        return arrData;
    }

    /**
     * Returns a flat list that mixes ShowTimeTitle headers with MovItem rows. A header is added
     * before the first movie and each time LanguageId differs from the previous entry's. Grouping
     * depends on the input already being sorted by language. For language ids 1, 1, 2 the result
     * is header, movie, movie, header, movie (five items). For 1, 2, 1 there are three headers,
     * and language 1 appears twice.
     */
    public static ArrayList<Item> movie2(String data, Context ctx) throws JSONException {

        ArrayList<Item> arrData = new ArrayList<>();
        pref = new Preferences(ctx);
        if (data != null) {
            JSONObject mObj = new JSONObject(data);
            JSONArray jsonArray = mObj.getJSONArray("MovieMasterDTOItem");


            int arrLength = jsonArray.length();
            int oldlngid = 0;
            String id, title, releasedate, language, certificate, img;
            boolean first = true;
            MovItem item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);


                // Integer.parseInt throws NumberFormatException, not JSONException, when the
                // LanguageId text is not a plain integer, so callers catching only JSONException
                // will not catch it.
                int lngid = Integer.parseInt(jsonObj.getString("LanguageId"));
                String lngname = jsonObj.getString("MovieLanguage");
                // A blank or whitespace-only name becomes "Others" only in the header. The MovItem
                // built below still reads the raw MovieLanguage value.
                if (lngname.trim().equals("")) lngname = "Others";
                // For the first entry, a header is added and oldlngid is set to its language. The
                // check below then takes the same-language branch, and the first movie follows its
                // header directly.
                if (first) {
                    first = false;
                    oldlngid = lngid;
                    ShowTimeTitle it1 = new ShowTimeTitle(lngname);
                    arrData.add(it1);

                }


                // Same language as the previous entry, so only the movie row is added.
                if (oldlngid == lngid) {


                    id = jsonObj.getString("MovieId");

                    title = jsonObj.getString("MovieDescription");

                    releasedate = jsonObj.getString("ReleaseDate");

                    language = jsonObj.getString("MovieLanguage");

                    certificate = jsonObj.getString("Certificate");

                    img = String.format(pref.getPref("IMAGEURL"), jsonObj.getString("MovieId"));

                    item = new MovItem(id, title, releasedate, language, certificate, img
                            , jsonObj.getString("ExternalMovieID"), jsonObj.getString("LanguageId"),
                            jsonObj.getString("OrderSequence"));
                    item.totShows = jsonObj.getString("Total_Shows");
                    arrData.add(item);


                } else {
                    // The language changed. The new id is recorded and a header for it is added
                    // before the movie row, which is built exactly as in the branch above.
                    oldlngid = lngid;
                    ShowTimeTitle it = new ShowTimeTitle(lngname);
                    arrData.add(it);

                    id = jsonObj.getString("MovieId");

                    title = jsonObj.getString("MovieDescription");

                    releasedate = jsonObj.getString("ReleaseDate");

                    language = jsonObj.getString("MovieLanguage");

                    certificate = jsonObj.getString("Certificate");

                    img = String.format(pref.getPref("IMAGEURL"), jsonObj.getString("MovieId"));

                    item = new MovItem(id, title, releasedate, language, certificate, img
                            , jsonObj.getString("ExternalMovieID"), jsonObj.getString("LanguageId"),
                            jsonObj.getString("OrderSequence"));
                    item.totShows = jsonObj.getString("Total_Shows");
                    arrData.add(item);
                }
            }
        }

        return arrData;
    }

    /**
     * Adds one ShowTimeTitle per element of "Venues", using the venue name.
     */
    public static ArrayList<Item> showtime1(String data) throws JSONException {

        ArrayList<Item> arrData = new ArrayList<>();


        if (data != null) {
            JSONObject mObj = new JSONObject(data);
            JSONArray jsonArr = mObj.getJSONArray("Venues");
            int arrLength = jsonArr.length();
            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonobj = jsonArr.getJSONObject(index);
                // Every venue must have a "Shows" array. getJSONArray throws when one is missing,
                // and the whole parse fails.
                JSONArray jsonArray = jsonobj.getJSONArray("Shows");

                ShowTimeTitle st = new ShowTimeTitle(jsonobj.getString("VenueName"));
                arrData.add(st);
                int len = jsonArray.length();

                // Each element of Shows must be an object; getJSONObject throws JSONException for
                // any other value.
                for (int index1 = 0; index1 < len; index1++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(index1);


                }
            }
        }

        return arrData;
    }

    /**
     * The input is a bare array of seat classes. Each class becomes a CommonItems with its
     * description, displayed rate, level id, selection mode, availability and flags.
     */
    public static ArrayList<CommonItems> showclass(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            JSONArray jsonArray = null;
            jsonArray = new JSONArray(data);

            int arrLength = jsonArray.length();
            String levelID, levelDescription, rate;

            CommonItems item = null;

            arrData.clear();
            for (int index = 0; index < arrLength; index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);

                levelDescription = jsonObj.getString("LevelDescription");

                // An AdvanceAmount above zero replaces Rate as the displayed rate. With
                // AdvanceAmount 50 and Rate 200 the rate is the text of 50; with AdvanceAmount 0
                // it is the text of 200.
                if (jsonObj.getDouble("AdvanceAmount") > 0)
                    rate = jsonObj.getString("AdvanceAmount");
                else
                    rate = jsonObj.getString("Rate");

                levelID = jsonObj.getString("LevelID");

                // AdvanceAmount is passed again as a double next to the chosen rate, so the item
                // still shows whether the rate came from the advance amount. getInt and getBoolean
                // throw when those keys hold values that cannot be coerced.
                item = new CommonItems(levelDescription, rate, levelID,
                        jsonObj.getString("SelectionMode"), jsonObj.getInt("AvailableTickets"),
                        jsonObj.getBoolean("IsMassageChair"), jsonObj.getDouble("AdvanceAmount"),
                        jsonObj.getInt("IsRateVisible"), jsonObj.getString("LevelMessage"),
                        jsonObj.getBoolean("isFBAvailable"));

                arrData.add(item);
            }
        }

        return arrData;
    }

    /**
     * The input is one object, not an array, and produces one MasterDTOItem in a one-element list.
     */
    public static ArrayList<MasterDTOItem> massagechair(String data) throws JSONException {

        ArrayList<MasterDTOItem> arrData = new ArrayList<>();
        if (data != null) {

            MasterDTOItem item = null;

            arrData.clear();


            JSONObject jsonObj = new JSONObject(data);

            item = new MasterDTOItem(jsonObj.getInt("LevelID"),
                    jsonObj.getBoolean("IsMassageChair"),
                    jsonObj.getDouble("MassageChairCost"),
                    jsonObj.getInt("MassageOption"),
                    jsonObj.getString("MassageChairDesc"));
            arrData.add(item);

        }

        return arrData;
    }

    /**
     * IsOfferEnabled is read with getString, so a JSON boolean arrives as the text "true" or
     * "false".
     */
    public static ArrayList<OfferAvailityItem> isofferAvailable(String data) throws JSONException {

        ArrayList<OfferAvailityItem> arrData = new ArrayList<>();
        if (data != null) {
            JSONObject jsonObjectMain = null;

            jsonObjectMain = new JSONObject(data);


            OfferAvailityItem item = new OfferAvailityItem(
                    jsonObjectMain.getString("IsOfferEnabled"),
                    jsonObjectMain.getString("OfferDesc"),
                    jsonObjectMain.getString("TCUrl"));


            arrData.add(item);
        }


        return arrData;
    }

    /**
     * All five fields, including Code, MinTkt and Status, are read as strings from a single object
     * and returned in a one-element list.
     */
    public static ArrayList<applyofferItem> applyoffer(String data) throws JSONException {

        ArrayList<applyofferItem> arrData = new ArrayList<>();
        if (data != null) {
            JSONObject jsonObjectMain = null;

            jsonObjectMain = new JSONObject(data);

            applyofferItem item = new applyofferItem(
                    jsonObjectMain.getString("Code"),
                    jsonObjectMain.getString("Data"),
                    jsonObjectMain.getString("MinTkt"),
                    jsonObjectMain.getString("Status"),
                    jsonObjectMain.getString("StatusMessage")
            );

            arrData.add(item);
        }


        return arrData;
    }

    /**
     * Builds the seat layout for one show: show details, then the first seat class, then its rows,
     * each holding its seats. When the class is not left-to-right, the seat order within each row
     * is reversed.
     */
    public static ArrayList<ScheduleShowItem> seat(String data) throws JSONException {
        ArrayList<ScheduleShowItem> arrData = new ArrayList<>();
        if (data != null) {


            JSONObject jsonObjectMain = new JSONObject(data);


            ScheduleShowItem item = new ScheduleShowItem(jsonObjectMain.getInt("EventId"),
                    jsonObjectMain.getInt("Show_ID"),
                    jsonObjectMain.getString("Show_Description"),
                    jsonObjectMain.getInt("Movie_Id"),
                    jsonObjectMain.getString("Movie_Description"),
                    jsonObjectMain.getInt("TaxStructureId")
            );

            // The value is read with getString and then parsed again. This works both when
            // ScheduleShowClassDetails is a nested array and when it is a string holding array
            // JSON. Rows, Seats and the arrays in FB and OS are read the same way.
            JSONArray jsonArrayClass = new JSONArray(jsonObjectMain.getString("ScheduleShowClassDetails"));
            // Only index 0 is used, so any further classes are ignored. An empty array makes
            // getJSONObject throw JSONException.
            JSONObject jsonObjectClass = jsonArrayClass.getJSONObject(0);

            ScheduleShowClassItem showClassItem = new ScheduleShowClassItem(jsonObjectClass.getBoolean("isTwinSeating"),
                    jsonObjectClass.getBoolean("isLeftToRight"),
                    jsonObjectClass.getString("LevelMessage"),
                    jsonObjectClass.getDouble("Rate"),
                    jsonObjectClass.getDouble("OtherCharges"),
                    jsonObjectClass.getDouble("Charges3D"),
                    jsonObjectClass.getBoolean("isFBAvailable"),
                    jsonObjectClass.getInt("LevelID")
            );

            JSONArray jsonArrayRows = new JSONArray(jsonObjectClass.getString("Rows"));
            int rowLength = jsonArrayRows.length();
            // Read again here to choose the seat loop; the same value was already passed into the
            // ScheduleShowClassItem.
            boolean isleft2right = jsonObjectClass.getBoolean("isLeftToRight");
            for (int rows = 0; rows < rowLength; rows++) {
                JSONObject jsonObjectRows = jsonArrayRows.getJSONObject(rows);

                RowItem rowItem = new RowItem();
                rowItem.RowID = jsonObjectRows.getString("RowID");
                rowItem.RowDescription = jsonObjectRows.getString("RowDescription");
                JSONArray jsonArraySeats = new JSONArray(jsonObjectRows.getString("Seats"));
                int seatLength = jsonArraySeats.length();
                // Left-to-right layouts keep seats in the order they appear in the source array.
                if (isleft2right) {
                    for (int seat = 0; seat < seatLength; seat++) {
                        JSONObject jsonObjectSeats = jsonArraySeats.getJSONObject(seat);

                        SeatItem seatItem = new SeatItem();
                        seatItem.SeatId = jsonObjectSeats.getInt("SeatId");
                        seatItem.SeatDescription = jsonObjectSeats.getString("SeatDescription").trim();
                        seatItem.AbiSeatIds = jsonObjectSeats.getString("AbiSeatIds");
                        seatItem.isTwinSeating = jsonObjectSeats.getBoolean("isTwinSeating");
                        seatItem.twinSeatID = jsonObjectSeats.getInt("twinSeatID");
                        seatItem.SeatName = jsonObjectSeats.getString("SeatName");
                        seatItem.isSeatBooked = jsonObjectSeats.getBoolean("isSeatBooked");
                        seatItem.isSeatBlocked = jsonObjectSeats.getBoolean("isSeatBlocked");
                        seatItem.isPassage = jsonObjectSeats.getBoolean("isPassage");
                        seatItem.isSeatAvailable = jsonObjectSeats.getBoolean("isSeatAvailable");
                        seatItem.AbitwinSeatID = jsonObjectSeats.getString("AbitwinSeatID");

                        // An empty AbitwinSeatID is stored as null, so a seat with no twin shows
                        // null rather than an empty string.
                        if (seatItem.AbitwinSeatID.equals("")) seatItem.AbitwinSeatID = null;

                        rowItem.Seats.add(seatItem);
                    }
                } else {
                    // Counts from seatLength down to 1 and reads index seat - 1. With three seats
                    // the indices read are 2, 1, 0, which mirrors the row. With zero seats the
                    // loop body does not run and the row has no seats.
                    for (int seat = seatLength; seat > 0; seat--) {
                        JSONObject jsonObjectSeats = jsonArraySeats.getJSONObject(seat - 1);

                        SeatItem seatItem = new SeatItem();
                        seatItem.SeatId = jsonObjectSeats.getInt("SeatId");
                        seatItem.SeatDescription = jsonObjectSeats.getString("SeatDescription").trim();
                        seatItem.AbiSeatIds = jsonObjectSeats.getString("AbiSeatIds");
                        seatItem.isTwinSeating = jsonObjectSeats.getBoolean("isTwinSeating");
                        seatItem.twinSeatID = jsonObjectSeats.getInt("twinSeatID");
                        seatItem.SeatName = jsonObjectSeats.getString("SeatName");
                        seatItem.isSeatBooked = jsonObjectSeats.getBoolean("isSeatBooked");
                        seatItem.isSeatBlocked = jsonObjectSeats.getBoolean("isSeatBlocked");
                        seatItem.isPassage = jsonObjectSeats.getBoolean("isPassage");
                        seatItem.isSeatAvailable = jsonObjectSeats.getBoolean("isSeatAvailable");
                        seatItem.AbitwinSeatID = jsonObjectSeats.getString("AbitwinSeatID");

                        // Same empty-to-null rule as in the left-to-right branch, so both
                        // directions give the same field values.
                        if (seatItem.AbitwinSeatID.equals("")) seatItem.AbitwinSeatID = null;

                        rowItem.Seats.add(seatItem);
                    }
                }

                // Rows are always added in source order; only the seats within a row are reversed.
                showClassItem.Rows.add(rowItem);
            }

            // The single parsed class is attached to the show, and the show is the only element of
            // the returned list.
            item.ScheduleShowClassDetails.add(showClassItem);
            arrData.add(item);
        }
        return arrData;
    }

    /**
     * Reads the three transaction identifiers from one object and trims each, so leading or
     * trailing whitespace sent by the server is removed.
     */
    public static ArrayList<CommonItems> BS(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);
            CommonItems item = new CommonItems(jsonObj.getString("TicketNewTransactionID").trim(),
                    jsonObj.getString("TheatreTransactionID").trim(),
                    jsonObj.getString("TransResult").trim());
            arrData.add(item);
        }

        return arrData;
    }

    /**
     * Reads the same three keys as BS but does not trim them, so any surrounding whitespace is
     * kept in the stored strings.
     */
    public static ArrayList<CommonItems> BA(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);


            CommonItems item = new CommonItems(jsonObj.getString("TicketNewTransactionID"),
                    jsonObj.getString("TheatreTransactionID"),
                    jsonObj.getString("TransResult"));
            arrData.add(item);

        }

        return arrData;
    }

    /**
     * The result is one DetailItem with no fields filled from the input. It is returned only when
     * data parses as a JSON object.
     */
    public static ArrayList<DetailItem> Trans(String data) throws JSONException {

        ArrayList<DetailItem> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            // Parsed only to validate the input
            JSONObject jsonObj = new JSONObject(data);


            DetailItem item = new DetailItem();

            arrData.add(item);
        }

        return arrData;
    }

    /**
     * Turns each top-level key of the object into one DetailItem, with the key in mov and the
     * value in ven. Items follow the order that keys() yields.
     */
    public static ArrayList<DetailItem> Trans1(String data) throws JSONException {

        ArrayList<DetailItem> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);

            Iterator<String> iter = jsonObj.keys();


            while (iter.hasNext()) {
                String key = iter.next();

                // getString gives the text form of any value, so a nested object or array under a
                // key is stored as its JSON text.
                String value = jsonObj.getString(key);
                DetailItem item = new DetailItem();
                item.mov = key;
                item.ven = value;


                arrData.add(item);
            }


        }

        return arrData;
    }

    /**
     * One FBProductItem per entry of ProductDTOItems. ImageURL is stored as sent, unlike the movie
     * methods, which build image URLs from the IMAGEURL preference.
     */
    public static ArrayList<FBProductItem> FB(String data) throws JSONException {

        ArrayList<FBProductItem> arrData = new ArrayList<>();


        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);


            JSONArray jsonArray = new JSONArray(jsonObj.getString("ProductDTOItems"));
            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                FBProductItem item = new FBProductItem();
                item.ProductID = jsonObject.getInt("ProductID");
                item.Product = jsonObject.getString("Product");
                item.SalesPrice = jsonObject.getDouble("SalesPrice");
                item.imgURL = jsonObject.getString("ImageURL");

                arrData.add(item);
            }

        }

        return arrData;
    }

    /**
     * One OSItem per entry of OrderStatusDTOItems. The ids, ticket count and status codes are read
     * with getInt, so each must be numeric or numeric text, or the whole parse throws
     * JSONException.
     */
    public static ArrayList<OSItem> OS(String data) throws JSONException {

        ArrayList<OSItem> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);


            JSONArray jsonArray = new JSONArray(jsonObj.getString("OrderStatusDTOItems"));
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                OSItem item = new OSItem();
                item.movDesc = jsonObject.getString("Movie_Description");
                item.date = jsonObject.getString("ShowDate");
                item.tkts = jsonObject.getInt("NoOfTickets");
                item.id = jsonObject.getInt("Trans_id");
                item.Venue = jsonObject.getString("Venue");
                item.seats = jsonObject.getString("seatinfo");
                item.venueID = jsonObject.getInt("Venue_Id");
                item.ttid = jsonObject.getInt("Transaction_id");
                item.authcode = jsonObject.getString("SVRAuthCode");
                item.payStatus = jsonObject.getInt("PaymentStatus");
                item.rfStatus = jsonObject.getInt("REFStatus");
                item.Status_Type = jsonObject.getInt("Status_Type");
                arrData.add(item);

            }

        }

        return arrData;
    }

    /**
     * The input is a single object with lower-case keys. Its status code, message and selection
     * mode are returned in a one-element list.
     */
    public static ArrayList<PendingStatusItem> statusTrans(String data) throws JSONException {

        ArrayList<PendingStatusItem> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);

            PendingStatusItem item = new PendingStatusItem();
            item.status = jsonObj.getInt("status");
            item.status_message = jsonObj.getString("status_message");
            item.selection_mode = jsonObj.getString("selection_mode");

            arrData.add(item);


        }

        return arrData;
    }

    /**
     * The fourth slot joins First_Name and Last_Name with one space, so an empty Last_Name leaves
     * a trailing space.
     */
    public static ArrayList<CommonItems> login(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);

            CommonItems item = new CommonItems(jsonObj.getString("User_Id"),
                    jsonObj.getString("User_Password"),
                    jsonObj.getString("User_Email"),
                    jsonObj.getString("First_Name") + " " + jsonObj.getString("Last_Name"));
            arrData.add(item);

        }

        return arrData;
    }

    /**
     * Profile values go into the general-purpose CommonItems fields by position. User_Id goes to
     * strfield1, First_Name to strField2, Last_Name to strField3 and User_Mobile to strField4.
     * User_Password goes to levelmsg, the integer Mobile_Alert to strField5 and Email_Alert to
     * rateVisible. Code that reads the profile must use this same mapping.
     */
    public static ArrayList<CommonItems> getProfile(String data) throws JSONException {

        ArrayList<CommonItems> arrData = new ArrayList<>();
        if (data != null) {
            arrData.clear();
            JSONObject jsonObj = new JSONObject(data);

            CommonItems item = new CommonItems();
            item.strfield1 = jsonObj.getString("User_Id");
            item.strField2 = jsonObj.getString("First_Name");
            item.strField3 = jsonObj.getString("Last_Name");
            item.strField4 = jsonObj.getString("User_Mobile");
            item.levelmsg = jsonObj.getString("User_Password");
            item.strField5 = jsonObj.getInt("Mobile_Alert");
            item.rateVisible = jsonObj.getInt("Email_Alert");
            arrData.add(item);

        }

        return arrData;
    }

}
