/*
 * Serializable bean that groups an id, an SWalletAlertGeofence and an SWalletDate through plain
 * getters and setters. All three fields stay null until set.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

public class SWalletAlert implements Serializable {
	private String id;
	private SWalletAlertGeofence geofence;
	private SWalletDate date;
	
	public SWalletDate getDate() {
		return date;
	}
	public SWalletAlertGeofence getGeofence() {
		return geofence;
	}
	public String getId() {
		return id;
	}
	public void setDate(SWalletDate date) {
		this.date = date;
	}
	public void setGeofence(SWalletAlertGeofence geofence) {
		this.geofence = geofence;
	}
	public void setId(String id) {
		this.id = id;
	}
}
