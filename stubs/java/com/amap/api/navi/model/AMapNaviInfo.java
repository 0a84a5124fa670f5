// Stand-in for the AMap SDK: guidance info during navigation (never sent: no navigation runs).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
