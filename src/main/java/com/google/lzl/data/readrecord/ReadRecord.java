/*
 * Maps one ORMLite row keyed by the goods id, recording the account and the item's publish time;
 * only the id can be read back through a getter.
 */
package com.google.lzl.data.readrecord;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A goods item (by its id) that the account opened, with the item's publish time.
 */
@DatabaseTable
public class ReadRecord {

	/**
	 * id = true makes this the primary key, so the same goods id always addresses the same row.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String account;
	@DatabaseField
	private long pubDate;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public ReadRecord() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}
}
