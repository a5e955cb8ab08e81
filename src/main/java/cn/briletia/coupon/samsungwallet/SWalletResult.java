/*
 * A holder of public fields with no methods; statusCode stays 0 and data stays null until the
 * caller sets them.
 */
package cn.briletia.coupon.samsungwallet;

/**
 * The wallet server's answer: ticketId and resultCode from the JSON body; statusCode (201 added,
 * 200 known) and the data sent are set by SWalletTask.
 */
public class SWalletResult {
	public String ticketId;
	public String resultCode;
	public int statusCode;
	public SWalletData data;
}
