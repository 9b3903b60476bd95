/*
 * Serializable offer reply of five strings that start null, plus a list field of the same type
 * that starts empty.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class applyofferItem implements Serializable {

	public ArrayList<applyofferItem> OfferAvailityItem = new ArrayList<applyofferItem>();

	public String Code = null;

	public String MinTkt = null;

	public String Data = null;

	public String StatusMessage = null;

	public String Status = null;

	public String getCode() {
		return this.Code;
	}

	public String getData() {
		return this.Data;
	}

	public String getMinTkt() {
		return this.MinTkt;
	}

	public String getStatus() {
		return this.Status;
	}

	public String getStatusMessage() {
		return this.StatusMessage;
	}

	/**
	 * The argument order differs from the field order: the second argument is Data and the third
	 * is MinTkt.
	 */
	public applyofferItem(String code, String data, String Mintkt,
			String Status, String StatusMsg) {
		Code = code;
		Data = data;
		MinTkt = Mintkt;
		this.Status = Status;
		StatusMessage = StatusMsg;

	}

}
