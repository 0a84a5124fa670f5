// Stand-in for the AMap SDK: a position during navigation (never sent: no navigation runs).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
