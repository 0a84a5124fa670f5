// Stand-in for afinal's HttpHandler: a running download that can be cancelled.
package net.tsz.afinal.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	/**
	 * Only sets the flag and always returns true, unlike afinal's AsyncTask-based cancel, which
	 * returns false once finished.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
