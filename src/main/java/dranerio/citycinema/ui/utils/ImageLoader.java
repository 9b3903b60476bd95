package dranerio.citycinema.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads poster and advert images through Picasso; the stub image shows until the image arrives,
 * and stays when there is none.
 */
public class ImageLoader {

	private final Context context;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void DisplayImage(String url, int stubResId, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(stubResId);
			return;
		}
		Picasso.with(context).load(url).placeholder(stubResId).error(stubResId).into(imageView);
	}
}
