/*
 * Holds one start/destination pair and the names shown for them. The location setters store a new
 * SelectLocation filled through setLocation from the given one, never the caller's instance
 * itself, and setAll reuses those setters to take over a whole entry.
 */
package com.google.lzl.data;

/**
 * One search history entry (start and destination with their shown names), stored as JSON.
 */
public class HostoryLocation {

	private SelectLocation mStartLocation;
	private SelectLocation mDestLocation;
	private String mStartLocationName;
	private String mDestLocationName;

	/**
	 * Passing null throws NullPointerException. The names are plain String references and need no
	 * wrapping.
	 */
	public void setAll(HostoryLocation hostory) {
		setmStartLocation(hostory.mStartLocation);
		setmDestLocation(hostory.mDestLocation);
		mStartLocationName = hostory.mStartLocationName;
		mDestLocationName = hostory.mDestLocationName;
	}

	private static SelectLocation copy(SelectLocation location) {
		// A missing location stays null instead of becoming an empty SelectLocation.
		if (location == null) {
			return null;
		}
		SelectLocation copy = new SelectLocation(null);
		copy.setLocation(location);
		return copy;
	}

	public SelectLocation getmStartLocation() {
		// This returns the stored instance itself, so changing it changes this entry.
		return mStartLocation;
	}

	public void setmStartLocation(SelectLocation mStartLocation) {
		this.mStartLocation = copy(mStartLocation);
	}

	public SelectLocation getmDestLocation() {
		return mDestLocation;
	}

	public void setmDestLocation(SelectLocation mDestLocation) {
		this.mDestLocation = copy(mDestLocation);
	}

	public String getmStartLocationName() {
		return mStartLocationName;
	}

	public void setmStartLocationName(String mStartLocationName) {
		this.mStartLocationName = mStartLocationName;
	}

	public String getmDestLocationName() {
		return mDestLocationName;
	}

	public void setmDestLocationName(String mDestLocationName) {
		this.mDestLocationName = mDestLocationName;
	}
}
