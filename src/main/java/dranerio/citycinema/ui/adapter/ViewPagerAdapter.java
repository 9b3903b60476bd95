/*
 * Splits order-status items into two pager pages and builds each page's list when the pager asks
 * for it. The constructor sorts the items once by Status_Type into pending (5) and everything
 * else, keeping their input order within each page. instantiateItem wraps a page in a ListView
 * backed by an OrderStatusAdapter. Both the adapter's confirm and refund callback and the list's
 * row taps go to the one listener set through OnOrderStatusClickListener. That field is read only
 * when a tap happens, so it must be set before the user can tap.
 */
package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.OSItem;

/**
 * The two pages of the order status screen: pending orders (Status_Type 5) and all the others,
 * each a list of order rows. Row taps and the confirm and refund buttons go to the
 * OnOrderStatusClickListener.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private static final String[] TITLES = {"Pending", "Booked"};

	private final Context context;
	/**
	 * Index 0 holds the pending orders and index 1 the rest, matching the order of TITLES.
	 * getCount is therefore always 2, even when one or both pages are empty.
	 */
	private final ArrayList<ArrayList<OSItem>> pages = new ArrayList<ArrayList<OSItem>>();
	private OnOrderStatusClickListener mListener;

	public ViewPagerAdapter(Context context, ArrayList<OSItem> items) {
		this.context = context;
		ArrayList<OSItem> pending = new ArrayList<OSItem>();
		ArrayList<OSItem> others = new ArrayList<OSItem>();
		for (OSItem item : items) {
			(item.Status_Type == 5 ? pending : others).add(item);
		}
		pages.add(pending);
		pages.add(others);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListView list = new ListView(context);
		// Each call builds a fresh list and adapter over the stored page, and destroyItem removes
		// it again, so no page view is cached here.
		OrderStatusAdapter adapter = new OrderStatusAdapter(context, R.layout.order_item_layout, pages.get(position));
		adapter.OnClickPendingListener(new OrderStatusAdapter.OnClickPendingListener() {
			@Override
			public void onClick(View v, OSItem item, boolean confirm) {
				mListener.onStatusButtonClick(v, item, confirm);
			}
		});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is the row within this page's list; it shadows the pager position
				// of the enclosing method.
				mListener.onClick(view, (OSItem) parent.getItemAtPosition(position));
			}
		});
		container.addView(list);
		return list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ListView itself as the page key, so an identity check is
		// enough.
		return view == object;
	}

	/** Sets the listener for row taps and for the confirm and refund buttons. */
	public void OnOrderStatusClickListener(OnOrderStatusClickListener listener) {
		this.mListener = listener;
	}

	public interface OnOrderStatusClickListener {
		void onClick(View view, OSItem item);

		void onStatusButtonClick(View view, OSItem item, boolean status);
	}
}
