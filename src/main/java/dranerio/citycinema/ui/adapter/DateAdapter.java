/*
 * Shows date rows, each as the getField2 text of a CommonItems, and filters them by typed text.
 * The rows come from commonItems: the constructor sets it to the given list, and ArrayFilter
 * replaces it with each filter result. The first filter run saves that starting list in
 * mOriginalValues. Every later run, including the empty one from clearFilter, starts from it, so
 * successive filters never narrow an already narrowed list. The second constructor differs only in
 * also recording the calling screen.
 */
package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.widget.RobotoTextView;

/*
 * Adapter for date items
 */
public class DateAdapter extends ArrayAdapter<CommonItems> implements Filterable {

	private ArrayList<CommonItems> commonItems;
	/**
	 * Shared by all instances; each constructor replaces it with the inflater of its own context.
	 */
	private static LayoutInflater inflater = null;
	private Context _context;
	private int fromScreen = 0;
	private ArrayFilter mFilter;
	/**
	 * Set on the first filter run to the starting list itself, not a copy, and used as the source
	 * for every later result.
	 */
	private ArrayList<CommonItems> mOriginalValues;
	private final Object mLock = new Object();

	/**
	 * Instantiates a new date adapter.
	 * 
	 * @param context
	 *            the context
	 * @param textViewResourceId
	 *            the text view resource id
	 * @param objects
	 *            the objects
	 */
	public DateAdapter(Context context, int textViewResourceId, ArrayList<CommonItems> objects) {
		super(context, textViewResourceId, objects);
		_context = context;
		commonItems = objects;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Instantiates a new date adapter.
	 * 
	 * @param context
	 *            the context
	 * @param textViewResourceId
	 *            the text view resource id
	 * @param objects
	 *            the objects
	 * @param from
	 *            the screen the adapter is used from
	 */
	public DateAdapter(Context context, int textViewResourceId, ArrayList<CommonItems> objects, int from) {
		super(context, textViewResourceId, objects);
		fromScreen = from;
		_context = context;
		commonItems = objects;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return commonItems.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public CommonItems getItem(int position) {
		return commonItems.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#remove(java.lang.Object)
	 */
	@Override
	public void remove(CommonItems object) {
		// Removes from the base ArrayAdapter's list; once a filter has run, commonItems is a
		// separate list and is not changed by this call.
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View vi;
		final CommonItems _item = commonItems.get(position);
		ViewHolder holder;
		// New rows get a holder stored as the view tag, so recycled rows skip the lookup and only
		// have their text reset.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.common_list_item_layout, null);
			holder = new ViewHolder();
			holder.itemname = (RobotoTextView) vi.findViewById(R.id.tvItemHeader);
			vi.setTag(holder);
		} else {
			vi = convertView;
			holder = (ViewHolder) vi.getTag();
		}
		holder.itemname.setText(_item.getField2());
		return vi;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = commonItems;
				}
			}

			// With no prefix, the whole starting list is copied back, so clearFilter shows every
			// date again.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<CommonItems> list;
				synchronized (mLock) {
					list = new ArrayList<CommonItems>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Lowercasing both sides makes the match ignore case; e.g. "mon" keeps "Monday 12"
				// since "monday 12" contains "mon".
				final String prefixString = prefix.toString().toLowerCase();

				ArrayList<CommonItems> values;
				// Copied under mLock, so the matching loop on the filter's worker thread reads a
				// fixed list.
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

						// Start at index 0, in case valueText starts with
						// space(s)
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
			// Replaces the rows on the UI thread; a count of zero invalidates the data set, and
			// any other count reports a change.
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

	}
}
