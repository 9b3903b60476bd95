/*
 * Entry type for ShowTimeAdapter, where isSection() chooses between the header and row layouts.
 */
package dranerio.citycinema.ui.dto;

public interface Item {
	public boolean isSection();
    public String strErrorMsg();
}
