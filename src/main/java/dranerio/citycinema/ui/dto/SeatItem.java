package dranerio.citycinema.ui.dto;

import java.io.Serializable;

/**
 * Serializable seat. The Boolean getters box primitive fields, so they never return null.
 */
@SuppressWarnings("serial")
public class SeatItem implements Serializable {
    /**
     * Id of the seat.
     */
    public int SeatId;

    /**
     * Description of carrying seat Id.
     */
    public String SeatDescription = null;

    /**
     * Abi seat ids of this seat.
     */
    public String AbiSeatIds = null;

    /**
     * Id of the Twin Seat.
     */
    public int twinSeatID;

    /**
     * AbiTwinId
     */
    public String AbitwinSeatID;

    /**
     * Name of the seat.
     */
    public String SeatName;

    public int getSI() {
        return this.SeatId;
    }

    public String getSD() {
        return this.SeatDescription;
    }

    public String getAI() {
        return this.AbiSeatIds;
    }

    /**
     * Reads isTwinSeating, which is declared below the getters.
     */
    public boolean getITS() {
        return this.isTwinSeating;
    }

    public int getTI() {
        return this.twinSeatID;
    }

    public String getATI() {
        return this.AbitwinSeatID;

    }

    public String getSN() {
        return this.SeatName;
    }

    /**
     * The booked, blocked, passage and available flags are separate fields. None of them is
     * derived from another.
     */
    public Boolean getSBO() {
        return this.isSeatBooked;
    }

    public Boolean getSBL() {
        return this.isSeatBlocked;
    }

    public Boolean getSP() {
        return this.isPassage;
    }

    public Boolean getSA() {
        return this.isSeatAvailable;
    }

    /**
     * This is the flag which determine this seat is a twin seat.
     */
    public boolean isTwinSeating;

    /**
     * No getter exists for this flag, so it is read directly.
     */
    public boolean isDisabledSeat;

    /**
     * This is the flag which determine this seat is a passage.
     */
    public boolean isPassage;

    /**
     * This is the flag which determine this seat is booked.
     */
    public boolean isSeatBooked;

    /**
     * This is the flag which determine this seat is blocked.
     */
    public boolean isSeatBlocked;

    /**
     * This is the flag which determine this seat is available.
     */
    public boolean isSeatAvailable;

}
