/*
 * Holds a date string, a minutes offset and a pattern; the constructors set the string and,
 * optionally, the offset.
 */
package cn.briletia.coupon.samsungwallet;

public class DateFormat {
	public int beforeinmin;
	public String value;
	public String format = "yyyy/MM/dd hh:mm:ss";

	DateFormat()
	{
		value = new String();
	}
	
	DateFormat(String value)
	{
		this.value = value;
	}
	
	DateFormat(String value, int beforeinmin)
	{
		this.value = value;
		this.beforeinmin = beforeinmin;
	}
}
