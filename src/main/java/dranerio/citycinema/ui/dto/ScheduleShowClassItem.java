/*
 * Serializable seating class of a show: rows of seats, layout flags, a message, charge amounts and
 * a level id. The full constructor starts Rows as an empty list, while the no-argument one leaves
 * Rows null and every field at its default.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ScheduleShowClassItem implements Serializable {

    public ArrayList<RowItem> Rows;

    public boolean isTwinSeating;

    public boolean isLeftToRight;

    public int EventId;

    public String LevelMessage;

    public double Rate, OtherCharges, Charges3D;

    public boolean isFBAvailable;

    public int LevelID;

    /**
     * Returns a Boolean autoboxed from the primitive field, so it is never null.
     */
    public Boolean getTS() {
        return this.isTwinSeating;
    }

    public Boolean getLR() {
        return this.isLeftToRight;
    }

    public String getLM() {
        return this.LevelMessage;
    }

    public double getR() {
        return this.Rate;
    }

    public double getOC() {
        return this.OtherCharges;
    }

    public double getCharges3D() {
        return this.Charges3D;
    }

    public boolean getFB() {
        return this.isFBAvailable;
    }

    public ArrayList<RowItem> getRowArr() {
        return this.Rows;
    }

    /**
     * EventId is not set here and stays 0; Rows starts empty, ready to be filled.
     */
    public ScheduleShowClassItem(boolean istwinseat, boolean isltr, String lmessage,
                                 double rate, double opch, double chrges3D, boolean isFB, int levelID) {
        Rows = new ArrayList<RowItem>();
        isTwinSeating = istwinseat;
        isLeftToRight = isltr;
        LevelMessage = lmessage;
        Rate = rate;
        OtherCharges = opch;
        this.Charges3D = chrges3D;
        this.isFBAvailable = isFB;
        this.LevelID = levelID;
    }

    public ScheduleShowClassItem() {

    }
}
