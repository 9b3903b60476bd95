/*
 * Serializable show record of ids, descriptions and the list of seating classes. The six-argument
 * constructor starts that list empty; Levelmsg and Show_DateTime are not set by it and stay null.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ScheduleShowItem implements Serializable {

    public int EventId, Show_ID, Movie_Id, TaxStructureId;

    public String Show_Description, Movie_Description, Levelmsg,Show_DateTime;

    public ArrayList<ScheduleShowClassItem> ScheduleShowClassDetails;

    public int getEventID() {
        return EventId;
    }

    public int getShowID() {
        return Show_ID;
    }

    public String getShowDesc() {
        return Show_Description;
    }

    public int getMovID() {
        return Movie_Id;
    }

    public String getMovDesc() {
        return Movie_Description;
    }

    public int getTaxID() {
        return TaxStructureId;
    }

    /**
     * Returns the live list, so changes to it change this show; it is null after the no-argument
     * constructor.
     */
    public ArrayList<ScheduleShowClassItem> getClassArr() {
        return ScheduleShowClassDetails;
    }

    public ScheduleShowItem(int eventid, int showid, String showdec, int movieid,
                            String moviedec, int Taxv) {
        ScheduleShowClassDetails = new ArrayList<ScheduleShowClassItem>();
        EventId = eventid;
        Show_ID = showid;
        Show_Description = showdec;
        Movie_Id = movieid;
        Movie_Description = moviedec;
        TaxStructureId = Taxv;
    }

    public ScheduleShowItem() {

    }
}
