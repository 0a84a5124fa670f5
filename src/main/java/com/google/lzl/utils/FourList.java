/*
 * Keeps at most four HostoryLocation entries: add puts a new one first, addAll appends, and both
 * then cut the list from the end back to four.
 */
package com.google.lzl.utils;

import com.google.lzl.data.HostoryLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 最多保存四条搜索历史，新记录在前
 */
public class FourList {

	private static final int MAX = 4;
	private final List<HostoryLocation> mList = new ArrayList<HostoryLocation>();

	public void add(HostoryLocation location) {
		mList.add(0, location);
		trim();
	}

	public void addAll(List<HostoryLocation> list) {
		// Appends after the existing entries, so loading a saved list into a non-empty one keeps
		// the current entries in front.
		mList.addAll(list);
		trim();
	}

	public List<HostoryLocation> getList() {
		return mList;
	}

	public void removeAll() {
		mList.clear();
	}

	private void trim() {
		// Drops from the tail: with four stored, add(e) makes five and removes the last, oldest
		// one.
		while (mList.size() > MAX) {
			mList.remove(mList.size() - 1);
		}
	}
}
