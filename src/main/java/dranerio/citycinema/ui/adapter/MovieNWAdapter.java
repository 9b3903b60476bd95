/*
 * Feeds a list view with movie rows that carry trailer, review and buy buttons, and supports text
 * search over them. getView reuses rows through ViewHolder, fills the text fields, and stores each
 * movie's trai and web strings on the trailer and review buttons as tags. fromScreen decides which
 * buttons show. A trailer tap goes to the registered OnClickYoutubeListener, and a review tap
 * opens the web string as a link in another app. ArrayFilter copies the first list it sees into
 * mOriginalValues and swaps movItems for each result, which getCount, getItem and getView read.
 */
package dranerio.citycinema.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.dto.MovItem;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.Preferences;

public class MovieNWAdapter extends ArrayAdapter<MovItem> implements Filterable  {
    private Context context;
    /**
     * Rows currently shown; each filter result replaces it.
     */
    private ArrayList<MovItem> movItems;
    /**
     * Static and shared by all instances; each constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    private MovieNWAdapter.ArrayFilter mFilter;
    /**
     * Unfiltered list, captured on the first filter run and used as the source for every later
     * run.
     */
    private ArrayList<MovItem> mOriginalValues;
    /**
     * Guards mOriginalValues, because performFiltering runs on a worker thread.
     */
    private final Object mLock = new Object();
    private Preferences pref;
    private OnEmptySearch emptyListener;
    /**
     * Receives trailer taps. It must be set through OnClickYoutubeListener(...) before a trailer
     * button with a non-empty link is tapped, since the click handler calls it without a null
     * check.
     */
    private OnClickYoutubeListener mListener;
    /**
     * Screen code that picks button visibility in getView: 2 and 3 have their own rules, and other
     * values leave visibility untouched.
     */
    private int fromScreen = 0;
    
    public MovieNWAdapter(Context context,int textViewResourceId, ArrayList<MovItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.pref = new Preferences(this.context);
        
        // initializing adapter values
        this.movItems = objects;
        imageLoader=new ImageLoader(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }
    
    /**
     * Variant that sets the screen code.
     */
    public MovieNWAdapter(Context context,int textViewResourceId, ArrayList<MovItem> objects,int from) {
        super(context, textViewResourceId, objects);

        this.context = context;
        
        this.fromScreen = from;
        // initializing adapter values
        this.movItems = objects;
        imageLoader=new ImageLoader(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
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
			this.mFilter = new MovieNWAdapter.ArrayFilter();
		}
    	return this.mFilter;
    }
    
    public void clearFilter() {
    	// An empty prefix returns a copy of the full original list.
    	getFilter().filter("");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MovieNWAdapter.ViewHolder holder;
        // Positions index the filtered list.
        final MovItem movie = this.movItems.get(position);
        
        if (convertView == null) {
            vi = inflater.inflate(R.layout.nwmovie_list_item_layout, null);
            holder = new MovieNWAdapter.ViewHolder();
            holder.itemname = (TextView) vi.findViewById(R.id.itemname);
            holder.itemlang = (TextView) vi.findViewById(R.id.tvLanguage);
            holder.itemgenre = (TextView) vi.findViewById(R.id.tvGenre);
            holder.itemdir = (TextView) vi.findViewById(R.id.tvDirector);
            holder.img = (ImageView) vi.findViewById(R.id.imgM);
            holder.btnTrailer = (Button) vi.findViewById(R.id.btnTrailer);
            holder.btnReview = (Button) vi.findViewById(R.id.btnReview);
            holder.btnBuy = (Button) vi.findViewById(R.id.btnBuy);
            holder.tvReleasedate = (TextView) vi.findViewById(R.id.tvReleasedate);
            holder.trReleaseDate = (TableRow) vi.findViewById(R.id.trReleaseDate);
            vi.setTag(holder);
        } else {
            holder = (MovieNWAdapter.ViewHolder) vi.getTag();
        }
        
        
        holder.itemname.setText(movie.strName);
        holder.itemlang.setText(movie.strLang);
        holder.itemgenre.setText(movie.genre);
        // The director view is filled from strCert.
        holder.itemdir.setText(movie.strCert);
        holder.tvReleasedate.setText(movie.strDetails);
        
        // The links are kept as tags so the shared click logic can read them from the tapped view.
        holder.btnTrailer.setTag(movie.trai);
        holder.btnReview.setTag(movie.web);
        
        // On screen 2 the trailer is always hidden, and review shows unless web is "-". Buy keeps
        // whatever visibility the layout or recycled row had.
        if(fromScreen==2)
        {
        	holder.btnTrailer.setVisibility(View.GONE);
            	if(movie.web.equals("-"))
	            	holder.btnReview.setVisibility(View.GONE);
            	else
	            	holder.btnReview.setVisibility(View.VISIBLE);
        }
        else if(fromScreen==3)
        {
        	holder.btnTrailer.setVisibility(View.VISIBLE);
        	// Screen 3 hides buy on every row.
        	holder.btnBuy.setVisibility(View.GONE);
        	
        	if(movie.trai.equals("-"))
            	holder.btnTrailer.setVisibility(View.GONE);
        	if(movie.web.equals("-"))
            	holder.btnReview.setVisibility(View.GONE);
        	
        	// The trimmed trailer link decides the final visibility: an empty or whitespace-only
        	// link hides the button, and any other value shows it.
        	if(movie.trai.trim().length()==0)
            	holder.btnTrailer.setVisibility(View.GONE);
            else
            	holder.btnTrailer.setVisibility(View.VISIBLE);
        	
        	// Same rule for the review link.
        	if(movie.web.trim().length()==0)
            	holder.btnReview.setVisibility(View.GONE);
            else
            	holder.btnReview.setVisibility(View.VISIBLE);
        }
        
        // A new listener is set on every bind so it captures this row's movie even when the view
        // is recycled.
        holder.btnTrailer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty link is ignored. Otherwise the tagged link goes to mListener together
				// with the tapped view.
				if(!movie.trai.equals(""))
                {
					mListener.onClick(v,(String) v.getTag());
                }
			}
		});
        
        holder.btnReview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					try{
						if(!movie.web.equals(""))
	                   	{
							// Opens the review link with ACTION_VIEW. Any failure, such as no app
							// able to handle the URI, is caught and printed, so the tap does
							// nothing.
							Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse((String) v.getTag()));
		            		context.startActivity(i);
	                   	}
					}
					catch(Exception e)
	        		{
	        			e.printStackTrace();
	        		}
			}
		});
        
        holder.img.setTag(movie.getUrl());
        imageLoader.DisplayImage(movie.getImageUrl(), R.drawable.loading, holder.img);// putting image through imageloader
        return vi;
    }
    
    private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first run stores movItems as it stands, which is still the unfiltered list.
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
			// Replaces the visible list; mOriginalValues keeps the full one.
			movItems = (ArrayList<MovItem>) results.values;
			// An empty result invalidates the data set instead of only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
			
			// Called after every result, including non-empty ones.
			if (emptyListener != null) {
				emptyListener.onEmptySearch();
			}
		}
	}
    
    /**
     * Registers the trailer-tap receiver; getYoutubeClickListener returns the same object.
     */
    public void OnClickYoutubeListener(final OnClickYoutubeListener listener)
    {
		this.mListener = listener;
	 }
    
    public OnClickYoutubeListener getYoutubeClickListener()
    {
    	return mListener;
    }
	
	 public interface OnClickYoutubeListener {
			/**
			 * Receives the tapped button and its trailer link.
			 */
			void onClick(View v,String path);
		}
	 
	 public void setOnEmptySearch(OnEmptySearch listener) {
		 emptyListener = listener;
		}
	 
	 public interface OnEmptySearch {
			void onEmptySearch();
		}
	 
	 public static class ViewHolder{
		 public TextView itemname;
	     public TextView itemlang;
	     public TextView itemdir;
	     public TextView itemgenre;
	     public TextView tvReleasedate;
	     public ImageView img;
	     public Button btnTrailer;
	     public Button btnReview;
	     public Button btnBuy;
	     public TableRow trReleaseDate;
		
		}
}
