// Stand-in for the AMap SDK: reverse geocoding results (never requested by the app).
package com.amap.api.services.geocoder;

/**
 * Empty here, while AMap's class offers getRegeocodeAddress().
 */
public class RegeocodeResult {
}
