/*
 * Extends QueryInfo with twenty-nine getter overrides, each returning the superclass value
 * unchanged. The getters cover the caller's identity, start and destination location, distance,
 * task text, contacts, publish time, cargo size and weight, price and remark. The class holds no
 * fields of its own and does no conversion or checking, so every value, including numbers such as
 * coordinates or weight, comes back as the String that QueryInfo stores.
 */
package com.google.lzl.data;

public class ReleaseQueryInfo extends QueryInfo {

	@Override
	public String getUserId() {
		return super.getUserId();
	}

	@Override
	public String getTicket() {
		return super.getTicket();
	}

	/**
	 * This getter and the five after it describe the start location; each returns the stored
	 * String as is, with no parsing.
	 */
	@Override
	public String getStartPoint() {
		return super.getStartPoint();
	}

	@Override
	public String getStartCoordX() {
		return super.getStartCoordX();
	}

	@Override
	public String getStartCoordY() {
		return super.getStartCoordY();
	}

	@Override
	public String getStartLongitude() {
		return super.getStartLongitude();
	}

	@Override
	public String getStartLatitude() {
		return super.getStartLatitude();
	}

	@Override
	public String getStartDetailAdd() {
		return super.getStartDetailAdd();
	}

	/**
	 * This getter and the five after it mirror the start getters above for the destination, also
	 * returned unchanged.
	 */
	@Override
	public String getDestPoint() {
		return super.getDestPoint();
	}

	@Override
	public String getDestCoordX() {
		return super.getDestCoordX();
	}

	@Override
	public String getDestCoordY() {
		return super.getDestCoordY();
	}

	@Override
	public String getDestLongitude() {
		return super.getDestLongitude();
	}

	@Override
	public String getDestLatitude() {
		return super.getDestLatitude();
	}

	@Override
	public String getDestDetailAdd() {
		return super.getDestDetailAdd();
	}

	@Override
	public String getDistance() {
		return super.getDistance();
	}

	@Override
	public String getTaskContent() {
		return super.getTaskContent();
	}

	/**
	 * These three phone getters and the contact name are passed straight through; no formatting or
	 * null handling is applied.
	 */
	@Override
	public String getTel() {
		return super.getTel();
	}

	@Override
	public String getTel3() {
		return super.getTel3();
	}

	@Override
	public String getTel4() {
		return super.getTel4();
	}

	@Override
	public String getLinkMan() {
		return super.getLinkMan();
	}

	@Override
	public String getPubTime() {
		return super.getPubTime();
	}

	@Override
	public String getPubDate() {
		return super.getPubDate();
	}

	/**
	 * The size and weight getters up to the price are plain Strings, so any units or numeric
	 * checks are the caller's job.
	 */
	@Override
	public String getWeight() {
		return super.getWeight();
	}

	@Override
	public String getWide() {
		return super.getWide();
	}

	@Override
	public String getLength() {
		return super.getLength();
	}

	@Override
	public String getHigh() {
		return super.getHigh();
	}

	@Override
	public String getIsSuperelevation() {
		return super.getIsSuperelevation();
	}

	@Override
	public String getPrice() {
		return super.getPrice();
	}

	@Override
	public String getRemark() {
		return super.getRemark();
	}

}
