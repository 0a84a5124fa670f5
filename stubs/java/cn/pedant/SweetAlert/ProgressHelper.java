// Stand-in for SweetAlert's ProgressHelper: colours the progress spinner of a PROGRESS_TYPE dialog.
package cn.pedant.SweetAlert;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/**
 * Tints a plain ProgressBar, unlike the library's ProgressWheel.
 */
public class ProgressHelper {
	private final ProgressBar bar;

	ProgressHelper(ProgressBar bar) {
		this.bar = bar;
	}

	public void setBarColor(int barColor) {
		bar.setIndeterminateTintList(ColorStateList.valueOf(barColor));
	}
}
