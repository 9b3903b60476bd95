package dranerio.citycinema.ui;

/**
 * The drawer's "About Us" screen: a few words about the app.
 */
public class AboutActivity extends ContactActivity {

	@Override
	protected int infoText() {
		return R.string.about_us_text;
	}
}
