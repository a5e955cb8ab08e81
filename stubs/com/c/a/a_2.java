/* Stand-in for the obfuscated third-party SDK class com.c.a.a_2 (an unnamed start-up/statistics SDK): only the member Main calls; it does nothing. */
package com.c.a;

import android.app.Activity;

public class a_2 {
	public static void c(Activity activity) {
	}
}
