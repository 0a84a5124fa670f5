// Stand-in for the AMap SDK: bus route results (never searched by the app).
package com.amap.api.services.route;

/**
 * Empty here, while AMap's class lists bus paths.
 */
public class BusRouteResult {
}
