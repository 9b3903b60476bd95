/*
 * Feeds a list view with ticket orders, one row per OSItem, showing the movie, show time, venue,
 * seats and the tkts, tktamt, oc and amt numbers as text. Rows are reused through ViewHolder. A
 * seats value of "-" hides the seat field, and only orders whose Status_Type is 5 show the confirm
 * and refund buttons. Both buttons carry their OSItem as a tag and report taps to the listener set
 * through OnClickPendingListener(...), passing true for confirm and false for refund. ArrayFilter
 * copies the first list it sees into mOriginalValues, and publishResults swaps osItems for the
 * result read by getCount, getItem and getView.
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
import android.widget.LinearLayout;

import java.util.ArrayList;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.OSItem;
import dranerio.citycinema.ui.widget.RobotoTextView;

public class OrderStatusAdapter extends ArrayAdapter<OSItem> implements Filterable {
	
	private Context context;
	/**
	 * Orders currently shown; each filter result replaces it.
	 */
	private ArrayList<OSItem> osItems;
	/**
	 * Static and shared by all instances; the constructor overwrites it each time.
	 */
	private static LayoutInflater inflater = null;
	private ArrayFilter mFilter;
	/**
	 * Unfiltered list, captured on the first filter run.
	 */
	private ArrayList<OSItem> mOriginalValues;
	/**
	 * Guards mOriginalValues against the worker thread that runs performFiltering.
	 */
	private final Object mLock = new Object();
	/**
	 * Receives confirm and refund taps. It must be registered before a visible button is tapped,
	 * because the click handlers call it without a null check.
	 */
	private OnClickPendingListener mListener;
	
	public OrderStatusAdapter(Context context,int textViewResourceId, ArrayList<OSItem> objects) {
		super(context, textViewResourceId, objects);
		
		this.context = context;
		
		this.osItems = objects;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
    public int getCount() {
        return this.osItems.size();
    }
	
	@Override
    public OSItem getItem(int position) {
        return this.osItems.get(position);
    }
	
	@Override
    public long getItemId(int position) {
        return position;
    }
	
	@Override
   	public void remove(OSItem object) {
   		super.remove(object);
   	}
	
	@Override
    public Filter getFilter() {
    	if (this.mFilter == null) {
			this.mFilter = new OrderStatusAdapter.ArrayFilter();
		}
    	return this.mFilter;
    }
	
	public void clearFilter() {
    	// An empty prefix returns a copy of the full original list, so all orders show again.
    	getFilter().filter("");
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		OrderStatusAdapter.ViewHolder holder;
		// Position indexes the filtered list.
		final OSItem item = this.osItems.get(position);
        
        if (convertView == null) {
            vi = inflater.inflate(R.layout.order_item_layout, null);
            holder = new OrderStatusAdapter.ViewHolder();
            holder.tvMovieName 		= (RobotoTextView) vi.findViewById(R.id.tvMovieName);
            holder.tvshowdatetime 	= (RobotoTextView) vi.findViewById(R.id.tvshowdatetime);
            holder.tvVenueName 		= (RobotoTextView) vi.findViewById(R.id.tvVenueName);
            holder.tvSelSeats 		= (RobotoTextView) vi.findViewById(R.id.tvSelSeats);
            holder.tvTotalTkts 		= (RobotoTextView) vi.findViewById(R.id.tvTotalTkts);
            holder.tvTktRt 			= (RobotoTextView) vi.findViewById(R.id.tvTktRt);
            holder.tvTotalCh 		= (RobotoTextView) vi.findViewById(R.id.tvTotalCh);
            holder.tvTotalAmt 		= (RobotoTextView) vi.findViewById(R.id.tvTotalAmt);
            holder.btnConfirm  		= (Button) vi.findViewById(R.id.btnConfirm);
            holder.btnRefund 		= (Button) vi.findViewById(R.id.btnRefund);
            holder.viewButtonDiv 	= vi.findViewById(R.id.viewButtonDiv);
            holder.llButtons		= (LinearLayout) vi.findViewById(R.id.llButtons);
            
            vi.setTag(holder);
        } else {
            holder = (OrderStatusAdapter.ViewHolder) vi.getTag();
        }
        
        holder.tvMovieName.setText(item.movDesc);
        holder.tvshowdatetime.setText(item.dispDate);
        holder.tvVenueName.setText(item.Venue);
        holder.tvSelSeats.setText(item.seats);
        // The numeric fields go through String.valueOf so setText gets text rather than an int,
        // which it would take as a resource id.
        holder.tvTotalTkts.setText(String.valueOf(item.tkts));
        holder.tvTktRt.setText(String.valueOf(item.tktamt));
        holder.tvTotalCh.setText(String.valueOf(item.oc));
        holder.tvTotalAmt.setText(String.valueOf(item.amt));
        // Visibility is set in both branches because a recycled row may carry the other state.
        if(item.seats.equals("-"))
        	holder.tvSelSeats.setVisibility(View.GONE);
        else
        	holder.tvSelSeats.setVisibility(View.VISIBLE);
        // confirm/refund buttons only for pending orders
        if(item.Status_Type!=5)
        {
        	holder.viewButtonDiv.setVisibility(View.GONE);
        	holder.llButtons.setVisibility(View.GONE);
        }
        else
        {
        	holder.viewButtonDiv.setVisibility(View.VISIBLE);
        	holder.llButtons.setVisibility(View.VISIBLE);
        }
        
        // The tag binds each button to this row's order, so the click handler reads the current
        // item even after the view is recycled.
        holder.btnConfirm.setTag(item);
        holder.btnRefund.setTag(item);
        
        holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// true marks a confirm tap.
				mListener.onClick(v,(OSItem) v.getTag(),true);
				
			}
		});
        holder.btnRefund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// false marks a refund tap.
				mListener.onClick(v,(OSItem) v.getTag(),false);
				
			}
		});
        
        return vi;
	}
	
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first run stores osItems before any result has replaced it.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = osItems;
				}
			}

			// An empty or null prefix yields a copy of the whole original list.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<OSItem> list;
				synchronized (mLock) {
					list = new ArrayList<OSItem>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<OSItem> values;
				synchronized (mLock) {
					values = new ArrayList<OSItem>(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList<OSItem> newValues = new ArrayList<OSItem>();


				results.values = newValues;
				results.count = newValues.size();				
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces the visible list; the unfiltered one stays in mOriginalValues.
			osItems = (ArrayList<OSItem>) results.values;
			// An empty result invalidates the data set rather than only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	
	public static class ViewHolder{
		public RobotoTextView tvMovieName;
		public RobotoTextView tvshowdatetime;
		public RobotoTextView tvVenueName;
		public RobotoTextView tvSelSeats;
		public RobotoTextView tvTotalTkts;
		public RobotoTextView tvTktRt;
		public RobotoTextView tvTotalCh;
		public RobotoTextView tvTotalAmt;
	    public Button btnRefund;
	    public Button btnConfirm;
	    public View viewButtonDiv;
	    public LinearLayout llButtons;
	}
	
	/**
	 * Registers the tap receiver; getPendingClickListener returns the same object.
	 */
	public void OnClickPendingListener(final OnClickPendingListener listener)
    {
		this.mListener = listener;
	 }
    
    public OnClickPendingListener getPendingClickListener()
    {
    	return mListener;
    }
	
	 public interface OnClickPendingListener {
			/**
			 * confirm is true for the confirm button and false for the refund button.
			 */
			void onClick(View v,OSItem item, boolean confirm);
		}
	
}
