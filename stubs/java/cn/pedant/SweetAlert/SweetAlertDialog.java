// Stand-in for SweetAlert's SweetAlertDialog: a plain dialog of title, content, confirm and cancel built in code.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final TextView title;
	private final TextView content;
	private final Button confirm;
	private final Button cancel;
	private final ProgressHelper progressHelper;
	private OnSweetClickListener confirmListener;
	private OnSweetClickListener cancelListener;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		ProgressBar bar = new ProgressBar(context);
		// Only PROGRESS_TYPE changes the layout in this stub; error, success and warning types
		// draw no icon, unlike SweetAlert's animated ones.
		bar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		progressHelper = new ProgressHelper(bar);
		title = new TextView(context);
		title.setTextSize(20);
		title.setVisibility(View.GONE);
		content = new TextView(context);
		content.setVisibility(View.GONE);
		confirm = new Button(context);
		confirm.setText("确定");
		confirm.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		cancel = new Button(context);
		cancel.setText("取消");
		cancel.setVisibility(View.GONE);
		for (View v : new View[] { bar, title, content, confirm, cancel }) {
			root.addView(v);
		}
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setContentView(root);
	}

	public SweetAlertDialog setTitleText(String text) {
		title.setText(text);
		title.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		content.setText(text);
		content.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirm.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancel.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancel.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		return this;
	}

	public ProgressHelper getProgressHelper() {
		return progressHelper;
	}

	public Button getConfirmButton() {
		return confirm;
	}

	public Button getCancelButton() {
		return cancel;
	}

	@Override
	public void onClick(View v) {
		OnSweetClickListener listener = v == confirm ? confirmListener : cancelListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			// With no listener set, this closes at once, where SweetAlert plays its dismiss
			// animation.
			dismiss();
		}
	}
}
