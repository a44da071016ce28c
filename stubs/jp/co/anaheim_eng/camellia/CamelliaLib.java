package jp.co.anaheim_eng.camellia;

import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for jp.co.anaheim_eng.camellia.CamelliaLib of the Camellia cipher library (not served
 * by any registry). Encrypts with the Camellia block cipher (Bouncy Castle's engine), one block
 * after another, after padding the data to whole blocks with 1 to 16 bytes that each hold the
 * padding's length (PKCS#7), which decrypting strips, so it gives back what was encrypted; the key
 * is the UTF-8 bytes of the key string, cut or padded with zeros to the key length. Text is UTF-8.
 */
public class CamelliaLib {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] key;
    private String plainText;
    private final List<byte[]> encrypted = new ArrayList<byte[]>();
    private final List<String> decrypted = new ArrayList<String>();

    /**
     * @param keyBits 128, 192 or 256
     * @param key the key text
     */
    public CamelliaLib(int keyBits, String key) throws CamelliaLibException {
        if (keyBits != 128 && keyBits != 192 && keyBits != 256) {
            throw new CamelliaLibException("unsupported key length: " + keyBits);
        }
        if (key == null) {
            throw new CamelliaLibException("no key");
        }
        this.key = toKey(key, keyBits / 8);
    }

    private static byte[] toKey(String text, int length) {
        byte[] raw = text.getBytes(UTF8);
        byte[] k = new byte[length];
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, length));
        return k;
    }

    public void setPlainText(String text) {
        plainText = text;
    }

    public void encrypt() throws CamelliaLibException {
        if (plainText == null) {
            throw new CamelliaLibException("no plain text");
        }
        encrypted.clear();
        encrypted.add(process(key, plainText.getBytes(UTF8), true));
    }

    public byte[] getEncryptedBytes(int index) {
        return encrypted.get(index);
    }

    public void setEncryptedData(List<byte[]> data) {
        encrypted.clear();
        encrypted.addAll(data);
    }

    public void decrypt() throws CamelliaLibException {
        decrypted.clear();
        for (byte[] data : encrypted) {
            if (data == null) {
                throw new CamelliaLibException("broken encrypted data");
            }
            decrypted.add(new String(process(key, data, false), UTF8));
        }
    }

    /**
     * The decrypted text.
     */
    public String getDecryptedString(int index) {
        return decrypted.get(index);
    }

    /**
     * Encrypts a file into another one, with the password as key (the instance key when null).
     */
    public void encryptFile(String sourcePath, String destPath, String password) throws CamelliaLibException {
        byte[] k = password == null ? key : toKey(password, key.length);
        try {
            byte[] data = readAll(new File(sourcePath));
            OutputStream out = new FileOutputStream(destPath);
            try {
                out.write(process(k, data, true));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new CamelliaLibException("failed to encrypt " + sourcePath, e);
        }
    }

    /**
     * Decrypts a file made by encryptFile into another one, with the password as key (the
     * instance key when null).
     */
    public void decryptFile(String sourcePath, String destPath, String password) throws CamelliaLibException {
        byte[] k = password == null ? key : toKey(password, key.length);
        try {
            byte[] data = readAll(new File(sourcePath));
            OutputStream out = new FileOutputStream(destPath);
            try {
                out.write(process(k, data, false));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new CamelliaLibException("failed to decrypt " + sourcePath, e);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] process(byte[] key, byte[] input, boolean forEncryption) throws CamelliaLibException {
        CamelliaEngine engine = new CamelliaEngine();
        engine.init(forEncryption, new KeyParameter(key));
        byte[] in = input;
        if (forEncryption) {
            int pad = 16 - input.length % 16;
            in = new byte[input.length + pad];
            System.arraycopy(input, 0, in, 0, input.length);
            Arrays.fill(in, input.length, in.length, (byte) pad);
        } else if (input.length == 0 || input.length % 16 != 0) {
            throw new CamelliaLibException("broken encrypted data");
        }
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i += 16) {
            engine.processBlock(in, i, out, i);
        }
        if (forEncryption) {
            return out;
        }
        int pad = out[out.length - 1] & 0xff;
        if (pad < 1 || pad > 16) {
            throw new CamelliaLibException("broken encrypted data");
        }
        for (int i = out.length - pad; i < out.length; i++) {
            if ((out[i] & 0xff) != pad) {
                throw new CamelliaLibException("broken encrypted data");
            }
        }
        return Arrays.copyOf(out, out.length - pad);
    }
}
