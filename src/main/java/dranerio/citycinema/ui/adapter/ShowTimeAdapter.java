/*
 * Displays a mixed list of header entries and show-time rows, keeping the caller's list in _stItem
 * and reading every count, lookup and view from it by position. Each entry's isSection() picks the
 * layout: a header shows its title, and a row shows its time and sname. A row whose clsd is "1" is
 * greyed out, stripped of click handling and reported as disabled. getFilter lazily creates one
 * ArrayFilter that copies the list on the filter worker thread and then notifies observers;
 * clearFilter runs it with an empty prefix.
 */
package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.Item;
import dranerio.citycinema.ui.dto.ShowTimeItem;
import dranerio.citycinema.ui.dto.ShowTimeTitle;
import dranerio.citycinema.ui.widget.RobotoTextView;

public class ShowTimeAdapter extends ArrayAdapter<Item> implements Filterable {
	/**
	 * Set only by the four-argument constructor and otherwise 0.
	 */
	private int fromScreen = 0;
	/**
	 * Guards reads of mOriginalValues, because performFiltering runs on the filter worker thread
	 * rather than the UI thread.
	 */
	private final Object mLock = new Object();
	private ArrayFilter mFilter;
	/**
	 * Null until the first filter pass, which points it at the same list object as _stItem rather
	 * than a copy.
	 */
	private ArrayList<Item> mOriginalValues;
	private Context _context;
	private ArrayList<Item> _stItem = new ArrayList<Item>();
	private LayoutInflater inflater;

	public ShowTimeAdapter(Context context, int textViewResourceId,
			ArrayList<Item> objects) {
		super(context, textViewResourceId, objects);
		_context = context;
		// The same list is also passed to super, so superclass changes such as remove show up in
		// getCount and getView.
		_stItem = objects;
		inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ShowTimeAdapter(Context context, int textViewResourceId,
			ArrayList<Item> objects, int from) {
		super(context, textViewResourceId, objects);
		fromScreen = from;
		_context = context;
		_stItem = objects;
		inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		// Counts header entries as well as show rows.
		return _stItem.size();
	}

	@Override
	public Item getItem(int position) {
		return _stItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entry's id changes when entries before it are added
		// or removed.
		return position;
	}

	/**
	 * Hands the row to ArrayAdapter.remove, which drops the first equal element from the shared
	 * list and notifies observers.
	 */
	public void remove(ShowTimeItem object) {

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
	 * Only show rows get a holder, stored as the view's tag; header views carry none.
	 */
	public static class ViewHolder {
		public RobotoTextView itemname;
		public RobotoTextView itemdetail;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header entries skip the check and use the superclass answer; a show row with clsd "1"
		// returns false, so the list will not select it.
		Item i = _stItem.get(position);
		if (!i.isSection()) {
			ShowTimeItem st = (ShowTimeItem) i;
			if (st.clsd.equals("1"))
				return false;
		}

		return super.isEnabled(position);
	}

	public void clearFilter() {

		// An empty prefix takes the branch that copies the whole list, so results.count equals the
		// number of entries.
		getFilter().filter("");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder and a freshly inflated view are made on every call and convertView is
		// overwritten. A recycled header view is therefore never reused for a show row, or the
		// other way round.
		ViewHolder holder = new ViewHolder();
		View vi = convertView;

		TextView sectionView = null;
		final Item i = _stItem.get(position);
		if (i.isSection()) {
			// sectionView is only assigned in this header branch, and the later cast to
			// ShowTimeTitle relies on the same isSection() result.
			vi = inflater.inflate(R.layout.list_item_header, null);
			sectionView = (TextView) vi
					.findViewById(R.id.list_item_section_text);

			vi.setBackgroundResource(R.drawable.show_time_select);

		} else {
			vi = inflater.inflate(R.layout.date_list_item_layout, null);

			holder.itemname = (RobotoTextView) vi.findViewById(R.id.tvItemDay);
			holder.itemdetail = (RobotoTextView) vi
					.findViewById(R.id.tvItemDayDate);

			vi.setTag(holder);

		}

		if (i != null) {

			if (i.isSection()) {
				ShowTimeTitle st = (ShowTimeTitle) i;
				sectionView.setText(st.getTitle());
				// Header views are made non-clickable and lose their listeners, so taps on a
				// header do nothing.
				vi.setClickable(false);
				vi.setOnClickListener(null);
				vi.setOnLongClickListener(null);
				vi.setLongClickable(false);

			} else {

				ShowTimeItem st = (ShowTimeItem) i;

				// holder is filled in the else branch above, which runs for exactly the entries
				// that reach this cast.
				holder.itemname.setText(st.time);
				holder.itemdetail.setText(st.sname);
				// Closed shows are greyed out and not clickable
				if (st.clsd.trim().equals("1")) {
					holder.itemname.setTextColor(_context.getResources()
							.getColor(R.color.content_bg));
					holder.itemdetail.setTextColor(_context.getResources()
							.getColor(R.color.content_bg));
					vi.setClickable(false);
					vi.setOnClickListener(null);
					vi.setOnLongClickListener(null);
					vi.setLongClickable(false);
				}

			}
		}
		return vi;
	}

	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first pass captures the adapter's list; later passes reuse that same reference.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = _stItem;
				}
			}

			if (prefix == null || prefix.length() == 0) {
				ArrayList<Item> list;
				synchronized (mLock) {
					// The copy is made under the lock, so later work uses a snapshot rather than
					// the live list.
					list = new ArrayList<Item>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<Item> values;
				synchronized (mLock) {
					values = new ArrayList<Item>(mOriginalValues);
				}

				final int count = values.size();
				// No matching is done; a non-empty prefix yields an empty result
				final ArrayList<Item> newValues = new ArrayList<Item>();

				results.values = newValues;
				results.count = newValues.size();

			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// A count above zero, such as the full copy from an empty prefix, calls
			// notifyDataSetChanged. A count of zero, which is what any non-empty prefix gives,
			// calls notifyDataSetInvalidated.
			if (results.count > 0) {
				notifyDataSetChanged();

			} else {

				notifyDataSetInvalidated();

			}

		}
	}

}
