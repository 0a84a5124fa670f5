/*
 * Extends QueryInfo with eight getter overrides that each return the superclass value unchanged.
 * Instances therefore behave exactly as QueryInfo does. Every value read here comes from
 * QueryInfo's own state, which this class neither adds to nor alters.
 */
package com.google.lzl.data;

public class QuearyBeforeLoginInfo extends QueryInfo {

	@Override
	public String getUserId() {
		return super.getUserId();
	}

	@Override
	public String getTicket() {
		return super.getTicket();
	}

	@Override
	public String getStartCoord() {
		return super.getStartCoord();
	}

	@Override
	public String getStartLonLat() {
		return super.getStartLonLat();
	}

	@Override
	public String getDestCoord() {
		return super.getDestCoord();
	}

	@Override
	public String getDestLonLat() {
		return super.getDestLonLat();
	}

	@Override
	public String getQueryType() {
		return super.getQueryType();
	}

	@Override
	public String getQuerySign() {
		return super.getQuerySign();
	}

}
