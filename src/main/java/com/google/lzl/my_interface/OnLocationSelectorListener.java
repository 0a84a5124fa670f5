/*
 * Location picker callbacks: one receives the chosen SelectLocation, the other the cancel case.
 */
package com.google.lzl.my_interface;

import com.google.lzl.data.SelectLocation;

public interface OnLocationSelectorListener {
	public void onSelectLocationListener(SelectLocation selectLocation);
	public void onSelectCancelListener(SelectLocation selectlocation);
}
