package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.widget.RobotoTextView;

/*
 * Adapter for class list
 */
public class ClassAdapter extends ArrayAdapter<CommonItems> implements Filterable {
	/**
	 * This is the list the rows show. Filtering replaces it with a new list, while mOriginalValues
	 * keeps the full one.
	 */
	private ArrayList<CommonItems> commonItems;

	/**
	 * Static, so every instance shares it; each constructor reassigns it.
	 */
	private static LayoutInflater inflater = null;
	private Context _context;

	private ArrayFilter mFilter;

	private Preferences pref;

	private ArrayList<CommonItems> mOriginalValues;
	private final Object mLock = new Object();

	public ClassAdapter(Context context, int textViewResourceId, ArrayList<CommonItems> objects) {
		super(context, textViewResourceId, objects);
		_context = context;
		pref = new Preferences(_context);
		commonItems = objects;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return commonItems.size();
	}

	@Override
	public CommonItems getItem(int position) {
		return commonItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void remove(CommonItems object) {
		super.remove(object);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * An empty constraint republishes a copy of the full original list.
	 */
	public void clearFilter() {
		getFilter().filter("");
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View vi;
		final CommonItems _item = commonItems.get(position);
		// This holder is used only when a new row is inflated; recycled rows reuse the holder
		// stored in their tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			vi = inflater.inflate(R.layout.rate_list_item_layout, null);
			holder.itemrate = (RobotoTextView) vi.findViewById(R.id.tvItemRate);
			holder.itemdetail = (RobotoTextView) vi.findViewById(R.id.tvItemDesc);
			holder.tvItemCurrency = (RobotoTextView) vi.findViewById(R.id.tvItemCurrency);
			holder.textColors = holder.itemdetail.getTextColors();
			vi.setTag(holder);
		} else {
			vi = convertView;
			holder = (ViewHolder) vi.getTag();
		}
		// When rateVisible is 0, rate and currency are hidden and the description is indented by
		// two spaces.
		if (_item.rateVisible == 0) {
			holder.itemrate.setVisibility(View.GONE);
			holder.tvItemCurrency.setVisibility(View.GONE);
			holder.itemdetail.setText("  " + _item.strField2);
		} else {
			holder.itemrate.setVisibility(View.VISIBLE);
			holder.tvItemCurrency.setVisibility(View.VISIBLE);
			holder.itemrate.setText(_item.strField3);
			holder.itemdetail.setText(_item.strField2);
		}
		// Rows with avi "0" or clas "1" are drawn in the background colour and lose their click
		// handlers. Other rows get the row's own colours back and leave the taps to the list, as a
		// recycled row may have been such a row before.
		if (_item.avi.trim().equals("0") || _item.clas.trim().equals("1")) {
			holder.tvItemCurrency.setTextColor(_context.getResources().getColor(R.color.content_bg));
			holder.itemrate.setTextColor(_context.getResources().getColor(R.color.content_bg));
			holder.itemdetail.setTextColor(_context.getResources().getColor(R.color.content_bg));
			vi.setClickable(false);
			vi.setOnClickListener(null);
			vi.setOnLongClickListener(null);
			vi.setLongClickable(false);
		} else {
			holder.tvItemCurrency.setTextColor(holder.textColors);
			holder.itemrate.setTextColor(holder.textColors);
			holder.itemdetail.setTextColor(holder.textColors);
			vi.setClickable(false);
		}

		return vi;
	}

	/**
	 * <p>
	 * An array filter constrains the content of the array adapter with a
	 * prefix. Each item whose search text, or one of its words, does not
	 * contain the supplied prefix is removed from the list.
	 * </p>
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first run captures the current list as the original, so later runs filter the
			// full list rather than the previous result.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = commonItems;
				}
			}

			if (prefix == null || prefix.length() == 0) {
				ArrayList<CommonItems> list;
				synchronized (mLock) {
					list = new ArrayList<CommonItems>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<CommonItems> values;
				synchronized (mLock) {
					values = new ArrayList<CommonItems>(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList<CommonItems> newValues = new ArrayList<CommonItems>();

				for (int i = 0; i < count; i++) {
					final CommonItems value = values.get(i);
					// Case-insensitive. An item matches if its search text, or any word split on
					// single spaces, contains the prefix; e.g. "gold class" matches "cla".
					final String valueText = value.searchString().toLowerCase();

					// First match against the whole, non-splitted value
					if (valueText.contains(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].contains(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The filtered list replaces the shown one. An empty result invalidates the list
			// instead of just refreshing it.
			commonItems = (ArrayList<CommonItems>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public static class ViewHolder {
		public RobotoTextView itemrate, itemdetail;
		public RobotoTextView tvItemCurrency;
		/** The text colours the row's layout gives all three texts. */
		public ColorStateList textColors;
	}

}
