package dranerio.citycinema.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The drawer's "Contact Us" screen: the cinema's contact details.
 */
public class ContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.info_layout);
		((TextView) findViewById(R.id.tvInfo)).setText(infoText());
	}

	/** The text that this screen shows. */
	protected int infoText() {
		return R.string.contact_us_text;
	}
}
