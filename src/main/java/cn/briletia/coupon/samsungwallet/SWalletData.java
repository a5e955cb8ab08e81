/*
 * Top-level payload that SWalletTask turns into the JSON request body. It holds a head plus raw
 * view, alerts and partners lists, which accept any element type. The public constructor creates a
 * new head and empty lists. Because of that, getHead() is never null there, and
 * SWalletUtil.getTicketId relies on this when it sets the serial.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;
import java.util.ArrayList;

public class SWalletData implements Serializable {

	private SWalletHead head;
	private ArrayList view;
	private ArrayList alerts;
	private ArrayList partners;
	public SWalletData()
	{
		head = new SWalletHead();
		view = new ArrayList();
		alerts = new ArrayList();
		partners = new ArrayList();
	}
	
	SWalletData(SWalletHead head, ArrayList view, ArrayList alerts, ArrayList partners)
	{
		this.head = head;
		this.view = view;
		this.alerts = alerts;
		this.partners = partners;
	}
	public ArrayList getAlerts() {
		return alerts;
	}
	public SWalletHead getHead() {
		return head;
	}
	public ArrayList getPartners() {
		return partners;
	}
	public ArrayList getView() {
		return view;
	}
	public void setAlerts(ArrayList alerts) {
		this.alerts = alerts;
	}
	public void setHead(SWalletHead head) {
		this.head = head;
	}
	public void setPartners(ArrayList partners) {
		this.partners = partners;
	}
	public void setView(ArrayList view) {
		this.view = view;
	}
}
