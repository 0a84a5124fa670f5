/*
 * Holds one vehicle record that can be serialized and stored by ORMLite, with id as the primary
 * key and every field as a column. The JSONObject constructor is how CarManager.parse turns each
 * server array entry into a CarInfo. It copies only the keys that are present, so absent ones keep
 * their Java defaults (0 or null). The no-argument constructor lets ORMLite build objects when it
 * reads rows back.
 */
package com.google.lzl.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class CarInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key, so two CarInfo objects with the same id map to the same database row.
	 */
	@DatabaseField(id = true)
	private int id;//车辆id
	@DatabaseField
	private String headCity;//车头驾照城市
	@DatabaseField//车头号
	private String headNo;
	@DatabaseField
	private String auth;//认证状态
	/**
	 * createTime and updateTime keep the raw long read from JSON, with no conversion.
	 */
	@DatabaseField
	private long createTime;// 创建时间
	@DatabaseField
	private String headDrivingUrl;//车头驾照照片url
	@DatabaseField
	private String tailCity;//车尾驾照
	@DatabaseField
	private String tailNo;//车尾号
	@DatabaseField
	private String tailDrivingUrl;//车尾驾照照片url
	@DatabaseField
	private long updateTime;//最后一次更新时间
	@DatabaseField
	private int userId;//拥有者司机id

	
	public CarInfo() {
		super();
	}

	/**
	 * Keys are read in the order below, each only if present. For example, {"id":5,"userId":9}
	 * gives id 5, userId 9, createTime 0 and every string null.
	 */
	public CarInfo( JSONObject car) {
		super();
		try {
			if(car.has("id")){
				this.id = car.getInt("id");
			}
			if(car.has("headCity")){
				this.headCity = car.getString("headCity");
			}
			if(car.has("headNo")){
				this.headNo = car.getString("headNo");
			}
			if(car.has("auth")){
				this.auth = car.getString("auth");
			}
			
			if(car.has("createTime")){
				this.createTime = car.getLong("createTime");
			}
			if(car.has("headDrivingUrl")){
				this.headDrivingUrl = car.getString("headDrivingUrl");
			}
			if(car.has("tailDrivingUrl")){
				this.tailDrivingUrl = car.getString("tailDrivingUrl");
			}
			if(car.has("tailCity")){
				this.tailCity = car.getString("tailCity");
			}
			if(car.has("tailNo")){
				this.tailNo = car.getString("tailNo");
			}
			if(car.has("updateTime")){
				this.updateTime = car.getLong("updateTime");
			}
			if(car.has("userId")){
				this.userId = car.getInt("userId");
			}

		} catch (JSONException e) {
			// A present key of the wrong type (e.g. "id":"abc") throws here and stops parsing.
			// Fields already read stay set, the rest keep their defaults, and the caller still
			// gets an object with no error.
			e.printStackTrace();
		}
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeadCity() {
		return headCity;
	}

	public void setHeadCity(String headCity) {
		this.headCity = headCity;
	}

	public String getHeadNo() {
		return headNo;
	}

	public void setHeadNo(String headNo) {
		this.headNo = headNo;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getHeadDrivingUrl() {
		return headDrivingUrl;
	}

	public void setHeadDrivingUrl(String headDrivingUrl) {
		this.headDrivingUrl = headDrivingUrl;
	}

	public String getTailCity() {
		return tailCity;
	}

	public void setTailCity(String tailCity) {
		this.tailCity = tailCity;
	}

	
	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Returns the class constant 1 used as serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getTailNo() {
		return tailNo;
	}

	public void setTailNo(String tailNo) {
		this.tailNo = tailNo;
	}

	public String getTailDrivingUrl() {
		return tailDrivingUrl;
	}

	public void setTailDrivingUrl(String tailDrivingUrl) {
		this.tailDrivingUrl = tailDrivingUrl;
	}

	/**
	 * Output labels tailNo as tail_no and leaves out tailDrivingUrl; parse logs this string for
	 * every car.
	 */
	@Override
	public String toString() {
		return "CarInfo [id=" + id + ", headCity=" + headCity + ", headNo="
				+ headNo + ", auth=" + auth + ", createTime=" + createTime
				+ ", headDrivingUrl=" + headDrivingUrl + ", tailCity="
				+ tailCity + ", tail_no=" + tailNo + ", updateTime="
				+ updateTime + ", userId=" + userId + "]";
	}

}
