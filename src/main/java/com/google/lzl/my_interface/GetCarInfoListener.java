/*
 * Callback that hands the receiver a list of CarInfo objects.
 */
package com.google.lzl.my_interface;

import com.google.lzl.data.CarInfo;

import java.util.ArrayList;

/**
 * 获取车辆信息接口
 * @ClassName: GetCarInfoListener
 */
public interface GetCarInfoListener {
	void getCarInfo(ArrayList<CarInfo> carInfos);
}
