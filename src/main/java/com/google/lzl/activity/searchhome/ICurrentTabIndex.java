/*
 * Declares one method through which an implementer reports its current tab index.
 */
package com.google.lzl.activity.searchhome;

public interface ICurrentTabIndex {
	public int getIndex();
}
