/*
 * Callback receiving a status, STATUS_FAIL or STATUS_SUCCESS, plus a data list.
 */
package com.solsalio.controller;

import java.util.List;

public interface ExchangeDataRequestListener {
	public static final int STATUS_FAIL = 0;
	public static final int STATUS_SUCCESS = 1;

	public void dataReceived(int status, List data);

}
