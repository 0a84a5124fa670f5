// Stand-in for afinal's FinalHttp: downloads a URL to a file with HttpURLConnection on a worker thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private static final int RATE = 1000;

	/**
	 * onStart is never called, and the callback's progress flag and rate are ignored in favour of
	 * the fixed RATE, while afinal's handler honours all three.
	 */
	public HttpHandler<File> download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					long count = conn.getContentLength();
					long current = 0;
					long last = SystemClock.uptimeMillis();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buf = new byte[8192];
						int n;
						while (!handler.isCancelled() && (n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							if (SystemClock.uptimeMillis() - last >= RATE) {
								last = SystemClock.uptimeMillis();
								loading(count, current);
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					loading(count, current);
					main.post(new Runnable() {
						public void run() {
							if (!handler.isCancelled()) callBack.onSuccess(new File(target));
						}
					});
				} catch (final IOException e) {
					fail(e, 0, e.getMessage());
				}
			}

			private void loading(final long count, final long current) {
				main.post(new Runnable() {
					public void run() {
						if (!handler.isCancelled()) callBack.onLoading(count, current);
					}
				});
			}

			private void fail(final Throwable t, final int errorNo, final String strMsg) {
				main.post(new Runnable() {
					public void run() {
						if (!handler.isCancelled()) callBack.onFailure(t, errorNo, strMsg);
					}
				});
			}
		}).start();
		return handler;
	}
}
