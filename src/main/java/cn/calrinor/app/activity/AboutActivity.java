package cn.calrinor.app.activity;

/**
 * 软件介绍: the app's name and version, as About.
 */
public class AboutActivity extends About {

	@Override
	protected String titleText() {
		return "软件介绍";
	}
}
