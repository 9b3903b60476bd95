/*
 * Adapts a list of CommonItems to a spinner. Both the closed spinner and each drop-down row come
 * from the base adapter, which inflates or reuses the row. The row's text is then replaced with
 * the item's strField2, so the base adapter's toString text never shows.
 */
package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.dto.CommonItems;

/**
 * Spinner adapter that shows each item's name (strField2), in the spinner and in its drop-down.
 */
public class CommonSpinnerAdapter extends ArrayAdapter<CommonItems> {

	public CommonSpinnerAdapter(Context context, int resource, ArrayList<CommonItems> objects, Resources res) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The row must be a TextView, so the resource passed to the constructor has to be a layout
	 * whose root is a TextView, or this cast throws.
	 */
	private View showName(int position, View view) {
		((TextView) view).setText(getItem(position).strField2);
		return view;
	}
}
