/*
 * Lists CommonItems rows, each showing its getField2 text, and narrows them with a text filter.
 * getCount, getItem and getView all read commonItems. That list starts as the one passed to the
 * constructor, and ArrayFilter replaces it with each result. The first filter run keeps the
 * starting list in mOriginalValues, so every later run, and clearFilter, works from the full set.
 * The four-argument constructor also reads a comma-separated favourites preference, picked by the
 * screen code.
 */
package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.widget.RobotoTextView;

/*
 * Adapter for Common items
 */
public class CommonAdapter extends ArrayAdapter<CommonItems> implements Filterable {
	private ArrayList<CommonItems> commonItems;

	/**
	 * Static, so each constructor overwrites it for all instances with the inflater of the latest
	 * context.
	 */
	private static LayoutInflater inflater = null;
	private Context _context;
	private Preferences pref;
	private List<String> favItems;
	private ArrayFilter mFilter;

	private int fromScreen = 0;

	/**
	 * Null until the first filter run, then the starting list itself rather than a copy; every
	 * result is built from it.
	 */
	private ArrayList<CommonItems> mOriginalValues;
	private final Object mLock = new Object();
	public final static String EXTRA_FAVORITE_VALUE = "EXTRA_FAVORITE_VALUE";
	public final static String EXTRA_FAVORITE_STATUS = "EXTRA_FAVORITE_STATUS";
	public final static String EXTRA_FAVORITE_TYPE = "EXTRA_FAVORITE_TYPE";

	public CommonAdapter(Context context, int textViewResourceId,
						 ArrayList<CommonItems> objects) {
		super(context, textViewResourceId, objects);
		_context = context;
		commonItems = objects;
		inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CommonAdapter(Context context, int textViewResourceId,
						 ArrayList<CommonItems> objects, int from) {
		super(context, textViewResourceId, objects);
		fromScreen = from;
		_context = context;
		commonItems = objects;
		pref = new Preferences(_context);
		// Screen 1 reads venue favourites and screen 3 location favourites, e.g. "a,b" gives [a,
		// b]. Other screens, and the three-argument constructor, leave favItems null, and the
		// three-argument constructor also leaves pref null.
		if (fromScreen == 1) {
			favItems = new ArrayList<String>(Arrays.asList(pref.getPref("FAVIROTEVENUES").split(",")));
		} else if (fromScreen == 3) {
			favItems = new ArrayList<String>(Arrays.asList(pref.getPref("FAVIROTELOCATIONS").split(",")));
		}
		inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Acts on the list the base ArrayAdapter holds, while count and rows here come from
		// commonItems, which after filtering is a different list.
		super.remove(object);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	public void clearFilter() {
		getFilter().filter("");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View vi;
		final CommonItems _item = commonItems.get(position);
		ViewHolder holder;
		// A recycled row keeps the holder it was tagged with, so only the text needs setting.
		if (convertView == null) {
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.common_list_item_layout, null);
			holder.itemname = (RobotoTextView) vi.findViewById(R.id.tvItemHeader);
			vi.setTag(holder);
		} else {
			vi = convertView;
			holder = (ViewHolder) vi.getTag();
		}
		holder.itemname.setText(_item.getField2());
		return vi;
	}

	/**
	 * <p>An array filter constrains the content of the array adapter with
	 * a prefix. Each item whose search text, or one of its words, does not
	 * contain the supplied prefix is removed from the list.</p>
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = commonItems;
				}
			}

			// A null or empty prefix returns a copy of the full starting list, which is how
			// clearFilter undoes a filter.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<CommonItems> list;
				synchronized (mLock) {
					list = new ArrayList<CommonItems>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Matching ignores case: prefix "cit" keeps "Star City" because "star city"
				// contains "cit", and it drops "Grand".
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<CommonItems> values;
				// The copy is taken under mLock, so the loop reads a fixed snapshot on the
				// filter's worker thread.
				synchronized (mLock) {
					values = new ArrayList<CommonItems>(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList<CommonItems> newValues = new ArrayList<CommonItems>();

				for (int i = 0; i < count; i++) {
					final CommonItems value = values.get(i);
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
			// Runs on the UI thread and swaps the visible list; an empty result invalidates the
			// data set instead of only signalling a change.
			commonItems = (ArrayList<CommonItems>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public static class ViewHolder {
		public RobotoTextView itemname;
		public Button itemFav;

	}
}
