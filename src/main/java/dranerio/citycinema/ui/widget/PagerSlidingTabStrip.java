package dranerio.citycinema.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The order status screen's tab strip: the library's strip, one tab per pager page.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
