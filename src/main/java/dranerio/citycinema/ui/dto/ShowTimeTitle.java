/*
 * Header entry whose isSection() returns true, so ShowTimeAdapter casts it and shows getTitle() in
 * the header layout. It holds a list of rows that starts empty and is replaced by reference
 * through the two-argument constructor or setItems.
 */
package dranerio.citycinema.ui.dto;

import java.util.ArrayList;

public class ShowTimeTitle implements Item {
	public String title;
	public ArrayList<ShowTimeItem> items = new ArrayList<ShowTimeItem>();

	public ShowTimeTitle(String title) {
		this.title = title;
	}

	public ShowTimeTitle(String title, ArrayList<ShowTimeItem> item) {
		this.title = title;
		this.items = item;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String Title) {
		this.title = Title;
	}

	public void setItems(ArrayList<ShowTimeItem> item) {
		this.items = item;
	}

	public ArrayList<ShowTimeItem> getItems() {
		return items;
	}

	@Override
	public boolean isSection() {

		return true;
	}

	@Override
	public String strErrorMsg() {
		// Returns the title itself.
		return this.title;
	}

}
