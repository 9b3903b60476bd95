package dranerio.citycinema.ui.dto;

import java.io.Serializable;

/**
 * Holds five values that are set once by the constructor and then exposed only through getters,
 * since the fields are private and have no setters.
 */
public class MasterDTOItem implements Serializable {

    private int LevelID;

    public int getLD() {
        return this.LevelID;
    }

    private boolean IsMassageChair;

    public boolean getIMC() {
        return this.IsMassageChair;
    }

    private double MassageChairCost;

    public double getMC() {
        return this.MassageChairCost;
    }

    private int MassageOption;

    public int getMO() {
        return this.MassageOption;
    }

    private String MassageChairDesc;

    public String getMCD() {
        return this.MassageChairDesc;
    }

    /**
     * Arguments are stored in order into LevelID, IsMassageChair, MassageChairCost, MassageOption
     * and MassageChairDesc.
     */
    public MasterDTOItem(int levelid, boolean isMassageChair,
                         double cost, int MO, String desc) {
        LevelID = levelid;
        IsMassageChair = isMassageChair;
        MassageChairCost = cost;
        MassageOption = MO;
        MassageChairDesc = desc;
    }
}
