// Stands in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (forward
// geocoding result). The GeoCoder stand-in does reverse geocoding only, so none is ever made.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
