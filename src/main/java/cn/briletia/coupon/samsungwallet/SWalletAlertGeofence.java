/*
 * A plain serializable holder with a getter and a setter per field. Nothing checks ranges, so any
 * latitude, longitude or radius that is set is kept as given, and all three start at 0.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

/**
 * Place of an alert: the ticket is brought up near latitude/longitude, within radius metres.
 */
public class SWalletAlertGeofence implements Serializable {
	private double latitude;
	private double longitude;
	private int radius;

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public int getRadius() {
		return radius;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
}
