/*
 * Turns a Serializable object graph into Base64 text with ObjectOutputStream, and back into an
 * object with ObjectInputStream. Every failure is logged and gives null, so a failed round trip
 * looks the same as a null input.
 */
package cn.briletia.common.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Java serialisation to and from Base64 text; null (or a failure) gives null.
 */
public class SerializeUtils {

    public static String objectToStr(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing flushes the stream's buffer before the bytes are read out; reading earlier
            // could miss the last bytes.
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception e) {
            Log.d("SerializeUtils", "serialise failed", e);
            return null;
        }
    }

    public static Object strToObject(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            // A Base64 decode error throws IllegalArgumentException, which is caught below along
            // with stream and class-loading failures.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)));
            try {
                return in.readObject();
            } finally {
                // The stream is closed even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            Log.d("SerializeUtils", "deserialise failed", e);
            return null;
        }
    }
}
