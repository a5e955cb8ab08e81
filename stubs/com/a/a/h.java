// Stand-in for the Alipay SDK's result parser (obfuscated com.a.a.h): b() 0 = paid (9000), 1 = failed or cancelled, 2 = unknown; a() = memo.
package com.a.a;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class h {
	private final String status;
	private final String memo;

	public h(String result) {
		status = item(result, "resultStatus");
		memo = item(result, "memo");
	}

	private static String item(String s, String key) {
		Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(s == null ? "" : s);
		return m.find() ? m.group(1) : null;
	}

	public int b() {
		return "9000".equals(status) ? 0 : status == null ? 2 : 1;
	}

	public String a() {
		return memo;
	}
}
