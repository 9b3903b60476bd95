/*
 * Serializable seat row: an id, a description and the seats in that row.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class RowItem implements Serializable {

    public String RowID = null;

    public String RowDescription = null;

    /**
     * Starts empty. getSeatArr returns this same list, so adding to the returned list changes the
     * row.
     */
    public ArrayList<SeatItem> Seats = new ArrayList<SeatItem>();

    public String getRI() {
        return this.RowID;
    }

    public String getRD() {
        return this.RowDescription;
    }

    public ArrayList<SeatItem> getSeatArr() {
        return this.Seats;
    }
}
