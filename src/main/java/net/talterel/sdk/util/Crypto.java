/*
 * Encrypts and decrypts short strings with DES under keys fixed in the CipherKey enum, passing
 * ciphertext around as lowercase hex, and produces MD5 digests as hex. Each key carries an index
 * that selects both the key and its entry in ALGORITHMS, and checkKeyIndex validates it before any
 * cipher is created. encryptUid and decryptWebUid each fix the key for their direction.
 */
package net.talterel.sdk.util;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    /**
     * Indexed by CipherKey index, so adding a key needs a matching entry here or checkKeyIndex
     * rejects it.
     */
    private static final String[] ALGORITHMS = new String[] { "DES", "DES" };

    public static String encryptUid(String uid) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        return encrypt(uid, CipherKey.UID);
    }

    public static String decryptWebUid(String encrytedWebUid) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decrypt(encrytedWebUid, CipherKey.WEBUID);
    }

    private static String encrypt(String str, CipherKey cipherKey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        checkKeyIndex(cipherKey.getIndex());

        String algorithm = ALGORITHMS[cipherKey.getIndex()];
        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey.getKey(), algorithm));
        // getBytes uses the platform default charset; each ciphertext byte becomes two hex digits,
        // so the output is twice the ciphertext length.
        return Crypto.toHex(cipher.doFinal(str.getBytes()));
    }

    public static String decrypt(String str, CipherKey cipherKey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        checkKeyIndex(cipherKey.getIndex());

        String algorithm = ALGORITHMS[cipherKey.getIndex()];
        Cipher cipher = Cipher.getInstance(algorithm);

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cipherKey.getKey(), algorithm));
        // Expects hex as produced by encrypt; the decrypted bytes become a String in the default
        // charset.
        return new String(cipher.doFinal(hexToBytes(str)));
    }

    private static String toHex(byte[] buf) {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xff treats the byte as unsigned, so -1 gives 'ff'; a single digit gets
            // a leading zero, so 10 gives '0a'.
            String str = Integer.toHexString(buf[i] & 0xff);
            if (str.length() == 1) {
                strBuf.append("0");
            }
            strBuf.append(str);
        }
        return strBuf.toString();
    }

    private static byte[] hexToBytes(String str) {
        ByteArrayOutputStream bais = new ByteArrayOutputStream();

        // Reads two characters per byte, so 'ff0a' gives 255 and 10; an odd length makes the last
        // substring run past the end and throw, and non-hex text throws NumberFormatException.
        for (int i = 0; i < str.length(); i = i + 2) {
            String hex = str.substring(i, i + 2);
            bais.write(Integer.parseInt(hex, 16));
        }

        return bais.toByteArray();
    }

    private static void checkKeyIndex(int keyIndex) throws InvalidKeyException, NoSuchAlgorithmException {
        // Range check against the algorithm table comes first, then the key lookup, with any
        // failure there reported as InvalidKeyException.
        if (keyIndex < 0 || keyIndex >= ALGORITHMS.length) {
            throw new NoSuchAlgorithmException("Invalid algorithm index.");
        }
        try {
            if (CipherKey.fromIndex(keyIndex) == null) {
                throw new InvalidKeyException("Invalid key index.");
            }
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid key index.");
        }

    }

    private static enum CipherKey {
        // hex-encoded DES keys
        UID(0, "0000000000000000"), WEBUID(1, "0000000000000000");

        private int index;

        private byte[] keyBytes;

        CipherKey(int index, String key) {
            this.index = index;
            // Decoded once when the enum is initialised, using the outer class's private
            // hexToBytes.
            this.keyBytes = hexToBytes(key);
        }

        byte[] getKey() {
            return this.keyBytes;
        }

        int getIndex() {
            return this.index;
        }

        /**
         * Linear search over the constants; returns null when no constant has the index.
         */
        public static CipherKey fromIndex(int index) {
            for (CipherKey cipherKey : CipherKey.values()) {
                if (cipherKey.getIndex() == index)
                    return cipherKey;
            }

            new IllegalArgumentException("Unknown key index: " + index);
            return null;
        }

    }

    public static String md5(String s) {

        // Null or empty input throws IllegalArgumentException instead of being hashed.
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException("String to encript cannot be null or zero length");
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            // MD5 gives 16 bytes, so the result is always 32 lowercase hex characters.
            return digestToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider surfaces as an unchecked exception, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    private static String digestToHex(byte[] digest) {
        StringBuffer stringDigest = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            if ((digest[i] & 0xff) < 0x10) {
                stringDigest.append("0" + Integer.toHexString(0xFF & digest[i]));
            } else {
                stringDigest.append(Integer.toHexString(0xFF & digest[i]));
            }
        }
        return stringDigest.toString();
    }
}
