/*
 * Converts a Java-serializable object to a printable string and back. serialize writes the object
 * with ObjectOutputStream and keeps printable ASCII bytes as characters, escaping every other byte
 * as "[" plus two hex digits plus "]". deserialize reverses that escaping and reads the object
 * back, so a string produced by serialize must be passed to it unchanged. I/O failures in either
 * direction are rethrown as RuntimeException carrying only the exception's text.
 */
package net.talterel.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SerializationUtil {
    public static String serialize(Object obj) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(buffer);
            try {
                oos.writeObject(obj);
            } finally {
                oos.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        byte byteData[] = buffer.toByteArray();
        StringBuffer byteDisplay = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            int val = (int) byteData[i] & 0xff;
            // Bytes from 0x20 to 0x7E are kept, except the bracket characters themselves, so any
            // "[" in the output always begins an escape. For example, byte 0x0A becomes "[0A]" and
            // "[" becomes "[5B]".
            if (val < 0x20 || val > 0x7e || val == 0x5b || val == 0x5d) {
                byteDisplay.append('[').append(toHex(byteData[i])).append(']');
            } else {
                byteDisplay.append((char) val);
            }
        }
        
        return byteDisplay.toString();
    }

    public static Object deserialize(String str) throws ClassNotFoundException {
        try {
            // Reconstruct the serialized byte array from the string
            ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
            try {
                int strLength = str.length();
                for (int i = 0; i < strLength; ++i) {
                    char ch = str.charAt(i);
                    if (ch == '[') {
                        // Reads the two hex digits after "[". Adding 3, plus the loop's own
                        // increment, moves past both digits and the closing "]". A malformed or
                        // truncated escape throws a NumberFormatException or an index exception
                        // rather than an IOException.
                        int n = Integer.parseInt(str.substring(i+1,i+3), 16);
                        byteArrayStream.write(n);
                        i += 3;
                    }
                    else {
                        // Unescaped characters came from single bytes in the 0x20 to 0x7E range,
                        // so writing the char as an int restores the original byte.
                        byteArrayStream.write(ch);
                    }
                }
            }
            finally {
                byteArrayStream.close();
            }
            
            // Deserialize the bytes to an object
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(byteArrayStream.toByteArray()));
            try {
                return ois.readObject();
            }
            finally {
                ois.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Masking with 0xF after the shift removes sign extension, so a negative byte such as -1 gives
     * "FF" rather than an out-of-range index.
     */
    private static String toHex(byte b) {
        char hexadecimals[] = {
                "0123456789ABCDEF".charAt((b >> 4) & 0xf),
                "0123456789ABCDEF".charAt((b) & 0xf)
            };
        return new String(hexadecimals);
    }
}
