/*
 * Show-time row for ShowTimeAdapter, which displays time and sname and treats clsd "1" as closed.
 * isSection() returns false whatever isSectionEnabled has stored.
 */
package dranerio.citycinema.ui.dto;

public class ShowTimeItem implements Item {
	public String id, id1, name, name1, sid, sname, time, stime, mid, eid,
			max, clsd;
	public boolean isSection;

	@Override
	public boolean isSection() {

		return false;
	}

	public void isSectionEnabled(boolean isSec) {
		isSection = isSec;

	}

	@Override
	public String strErrorMsg() {
		return "null";
	}

}
