/*
 * Feeds a list view with movie rows, one per MovItem, and supports text search over them. getView
 * reuses rows through ViewHolder, fills their text fields, builds a table of show times two to a
 * row, and passes the poster to ImageLoader. ArrayFilter copies the list it first sees into
 * mOriginalValues and matches each item's searchString without regard to case. publishResults then
 * swaps movItems for the result, and getCount, getItem and getView all read that list. The
 * OnEmptySearch listener, if one is set, is notified after every published result.
 */
package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.MovItem;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.Preferences;

public class MovAdapter extends ArrayAdapter<MovItem> implements Filterable  {
    private Context context;
    /**
     * Rows currently shown. Each filter result replaces it, so after a search it can hold a subset
     * of the list passed to the constructor.
     */
    private ArrayList<MovItem> movItems;
    /**
     * Static, so all instances share it, and each constructor overwrites it with an inflater from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    private MovAdapter.ArrayFilter mFilter;
    /**
     * Full list captured on the first filter run. Later runs all start from it, which is how
     * clearing the search brings every item back.
     */
    private ArrayList<MovItem> mOriginalValues;
    /**
     * Guards access to mOriginalValues, since Filter runs performFiltering on a worker thread
     * while the UI thread may be using the adapter.
     */
    private final Object mLock = new Object();
    private Preferences pref;
    private OnEmptySearch emptyListener;
    /**
     * Cinema name written into every row; only the five-argument constructor sets it.
     */
    private String cinema;
    /**
     * Screen code; the value 2 skips the show-time table in getView.
     */
    private int fromScreen = 0;
    
    public MovAdapter(Context context,int textViewResourceId, ArrayList<MovItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.pref = new Preferences(this.context);
        
        // initializing adapter values
        this.movItems = objects;
        imageLoader=new ImageLoader(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }
    
    /**
     * Variant used when rows need a fixed cinema name and a screen code.
     */
    public MovAdapter(Context context,int textViewResourceId, ArrayList<MovItem> objects,int from,String Cinema) {
        super(context, textViewResourceId, objects);

        this.context = context;
        
        this.fromScreen = from;
        // initializing adapter values
        this.movItems = objects;
        imageLoader=new ImageLoader(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cinema = Cinema;
        
    }

    @Override
    public int getCount() {
        return this.movItems.size();
    }

    @Override
    public MovItem getItem(int position) {
        return this.movItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
   	public void remove(MovItem object) {
   		super.remove(object);
   	}
    
    @Override
    public Filter getFilter() {
    	if (this.mFilter == null) {
			this.mFilter = new MovAdapter.ArrayFilter();
		}
    	return this.mFilter;
    }
    
    /**
     * An empty prefix makes performFiltering return a copy of the full original list.
     */
    public void clearFilter() {
    	getFilter().filter("");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MovAdapter.ViewHolder holder;
        // Read from movItems, so positions refer to the filtered list, not the one first passed
        // in.
        final MovItem movie = this.movItems.get(position);
        
        // A new row is inflated only when there is none to recycle; recycled rows carry their
        // ViewHolder as the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.movie_list_item_layout, null);
            holder = new MovAdapter.ViewHolder();
            holder.itemname = (TextView) vi.findViewById(R.id.tvMovieName);
            holder.itemCinema = (TextView) vi.findViewById(R.id.tvCinema);
            holder.itemlang = (TextView) vi.findViewById(R.id.tvLanguage);
            holder.itemcert = (TextView) vi.findViewById(R.id.tvCertificate);
            holder.tvReleaseDate = (TextView) vi.findViewById(R.id.tvReleaseDate);
            holder.tvgoldClass = (TextView) vi.findViewById(R.id.tvgoldClass);
            holder.img = (ImageView) vi.findViewById(R.id.imgM);
            holder.tlMovShowTime = (TableLayout)vi.findViewById(R.id.tlMovShowTime);
            vi.setTag(holder);
        } else {
            holder = (MovAdapter.ViewHolder) vi.getTag();
        }
        
        // With fromScreen equal to 2 the show-time table is left as it was in the reused row.
        if(fromScreen != 2)
        {
	        // show times are laid out two per table row
	        holder.tlMovShowTime.removeAllViews();
	        // Show times come from strLangID as a comma-separated list; "10:00,13:00,16:00" gives
	        // three entries.
	        String[] time = movie.strLangID.split(",");
	        TableRow tr = new TableRow(context);
	        TableRow.LayoutParams params1 = new TableRow.LayoutParams(
	                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
	        params1.setMargins(5, 5, 0, 5);
	        for(int i=0;i<time.length;i++)
	        {
	        	if(i%2==0)
	    		{
		        	// addView throws if the row already has a parent, so it is detached first.
		        	holder.tlMovShowTime.removeView(tr);
	            	holder.tlMovShowTime.addView(tr);
	            	tr = new TableRow(context);
	    		}
	        	TextView tvTim = new TextView(context);
	        	tvTim.setTextColor(Color.WHITE);
	        	tvTim.setBackgroundResource(R.drawable.showtiming1_bg);
	        	tvTim.setText(time[i].toString());
	        	tvTim.setLayoutParams(params1);
	        	tr.addView(tvTim);
	        }
	        // Attaches the last, possibly half-filled, row after the loop.
	        holder.tlMovShowTime.removeView(tr);
        	holder.tlMovShowTime.addView(tr);
        }
        holder.itemname.setText(movie.strName);
        holder.itemCinema.setText(this.cinema);
        holder.itemlang.setText("Language : "+movie.strLang);
        holder.itemcert.setText("Rating : "+movie.strCert);
        holder.tvReleaseDate.setText("Show Date : " +movie.strDetails);
        // A class of "-" hides the label; any other value is shown. VISIBLE is set again because a
        // recycled row may have been hidden.
        if(movie.cls.equals("-"))
        	holder.tvgoldClass.setVisibility(View.GONE);
        else
        {
        	holder.tvgoldClass.setText(movie.cls);
        	holder.tvgoldClass.setVisibility(View.VISIBLE);
        }        
        holder.img.setTag(movie.getUrl());
        imageLoader.DisplayImage(movie.getImageUrl(), R.drawable.loading, holder.img);// putting image through imageloader
        return vi;
    }
    
    private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first run takes movItems before any result has replaced it, so this is the
			// unfiltered list.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = movItems;
				}
			}

			if (prefix == null || prefix.length() == 0) {
				ArrayList<MovItem> list;
				synchronized (mLock) {
					list = new ArrayList<MovItem>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Both prefix and item text are lowercased, so "ava" and "AVA" both match an item
				// whose searchString contains "Avatar".
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<MovItem> values;
				synchronized (mLock) {
					values = new ArrayList<MovItem>(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList<MovItem> newValues = new ArrayList<MovItem>();

				for (int i = 0; i < count; i++) {
					final MovItem value = values.get(i);
					final String valueText = value.searchString()
							.toLowerCase();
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
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swaps the visible list; the unfiltered list stays in mOriginalValues.
			movItems = (ArrayList<MovItem>) results.values;
			// An empty result invalidates the data set rather than only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
			
			// Called after every result, empty or not; the listener must check the count itself.
			if (emptyListener != null) {
				emptyListener.onEmptySearch();
			}
		}
	}
	 
	 public void setOnEmptySearch(OnEmptySearch listener) {
		 emptyListener = listener;
		}
	 
	 public interface OnEmptySearch {
			void onEmptySearch();
		}
	 
	 public static class ViewHolder{
		 public TextView itemname;
		 public TextView itemCinema;
	     public TextView itemlang;
	     public TextView itemcert;
	     public TextView tvReleaseDate;
	     public TextView tvgoldClass;
	     public ImageView img;
	     /**
	      * Private, yet getView in the enclosing adapter can still reach it as a nested member.
	      */
	     private TableLayout tlMovShowTime;
		
		}
}
