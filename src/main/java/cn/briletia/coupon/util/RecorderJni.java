/*
 * Declares native entry points served by the SoundMain library, which is loaded once when the
 * class is first initialized. A load failure is only logged, so class initialization still
 * completes and the error surfaces later, when a native method is called.
 */
package cn.briletia.coupon.util;

import android.util.Log;

public class RecorderJni {
	static {
		try {
			System.loadLibrary("SoundMain");
		} catch (Throwable e) {
			Log.e(RecorderJni.class.getSimpleName(), "", e);
		}

	}

	public static native int initSoundAnalyzer(int i);

	public static native int appendSound(short[] src, int i);

	public static native int getData(byte[] bResult, int iStart, int iLen);

	public static native int check(byte[] data, byte[] data1);

	public static native int sn106(byte[] data, int iFlag,
			int iObjectId, byte[] bResult);

	public static native int sn551(byte[] bSecond, int iObjectId,
			byte[] bResult);

	public static native int verifyPassword(byte[] data1, int iLen,
			byte[] data2);
}
