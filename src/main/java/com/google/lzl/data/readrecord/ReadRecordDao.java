/*
 * Saves reading records through an ORMLite DAO taken from DatabaseHelper, and uses local midnight
 * from getTodayMorning as a shared cut-off. getRecords returns an account's records whose pubDate
 * is at or after that cut-off, and deleteRecords removes every record whose pubDate is before it.
 * Errors are printed and swallowed, so a failed query yields an empty map and a failed save or
 * delete changes nothing.
 */
package com.google.lzl.data.readrecord;

import android.content.Context;

import com.google.lzl.data.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadRecordDao {

	private Dao<ReadRecord, Integer> dao;

	public ReadRecordDao(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			this.dao = helper.getDao(ReadRecord.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save(ReadRecord info) {
		try {
			this.dao.create(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**获取这个账户发布日期不早于今天凌晨的浏览信息**/
	public Map<Integer, Integer> getRecords(String account) {
		// Each record id maps to 1, so the map works as a set of ids: duplicate ids collapse into
		// one key, and an empty or failed query returns an empty map.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		try {
			QueryBuilder<ReadRecord, Integer> builder = this.dao.queryBuilder();
			Where<ReadRecord, Integer> rwhere = builder.where();
			long todayTime = getTodayMorning();
			rwhere.eq("account", account);
			rwhere.and();
			// ge keeps records published exactly at midnight; it is the complement of the lt in
			// deleteRecords, so no record is both returned and purged.
			rwhere.ge("pubDate", todayTime);

			List<ReadRecord> result = rwhere.query();
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					ReadRecord readRecord = result.get(i);
					map.put(Integer.valueOf(readRecord.getId()), Integer.valueOf(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**删除发布日期小于今天凌晨的浏览信息**/
	public void deleteRecords() {
		try {
			long todayTime = getTodayMorning();
			DeleteBuilder<ReadRecord, Integer> builder = this.dao.deleteBuilder();
			Where<ReadRecord, Integer> wbuilder = builder.where();
			wbuilder.lt("pubDate", Long.valueOf(todayTime));
			builder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns today's 00:00:00.000 in the default time zone, in epoch millis.
	 */
	public long getTodayMorning() {
		// Only the time fields are zeroed, so the date stays today; for example 15:42:10.500
		// becomes 00:00:00.000 of the same day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
