/*
 * Restores a ".eslock" file to its plain form in the same folder. decrypt first picks a free
 * output name with pickOutput, then readHeader checks the header, derives the key, verifies it and
 * returns a ready cipher. The rest of the file streams through that cipher into a ".tmp" sibling,
 * which is renamed to the output name at the end. The source is deleted only after that rename
 * succeeds, so a failure at any step leaves the encrypted file in place. Header problems and wrong
 * passwords are thrown as EncryptException, while write failures are returned as false.
 */
package com.pelvorix.fs.util;

import com.pelvorix.fs.FileSystemEntry;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns one local ".eslock" file back into the file it was made from, next to it, and deletes the
 * ".eslock" file once the copy is complete.
 *
 * <p>Layout of an ".eslock" file: the 6 bytes "ESLOCK", a version byte (1), a 16-byte salt, a
 * 16-byte IV, the 32-byte SHA-256 of the key (to tell a wrong password), then the original bytes
 * under AES/CBC/PKCS5Padding. The 128-bit key is PBKDF2WithHmacSHA1 of the password and salt with
 * 10000 rounds.
 */
public class FileDecryptor {
    /**
     * Matched case-insensitively when the output name is picked, and by FileLockCache.isLockable.
     */
    public static final String SUFFIX = ".eslock";
    /**
     * The header fields must be read in the order these constants list them; the ciphertext starts
     * right after the 32-byte check value.
     */
    static final byte[] MAGIC = {'E', 'S', 'L', 'O', 'C', 'K'};
    static final int VERSION = 1;
    static final int SALT_LENGTH = 16;
    static final int IV_LENGTH = 16;
    static final int ITERATIONS = 10000;
    static final int KEY_BITS = 128;

    private final FileSystemEntry source;
    private final String password;
    /** The hint saved with the password; decrypting does not need it. */
    private final String keyInfo;
    /**
     * Set only after a successful decrypt, so it stays null when decrypt returns false or throws.
     */
    private String outputPath;

    public FileDecryptor(FileSystemEntry source, String password, String keyInfo) {
        this.source = source;
        this.password = password;
        this.keyInfo = keyInfo;
    }

    /**
     * Path of the file made by decrypt: the source path without ".eslock", with " (1)", " (2)" ...
     * before the extension when that name is taken. Null before decrypt has picked it.
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Decrypts the source.
     *
     * @return true when the plain file is written and the source deleted; false when the plain file
     * could not be written (for example a full disk)
     * @throws EncryptException for a wrong password or a file not in the ".eslock" form
     */
    public boolean decrypt() throws EncryptException {
        File in = new File(source.getFullPath());
        if (!in.isFile()) {
            throw new EncryptException("Not an encrypted file");
        }
        // The name is chosen before anything is read, so a wrong password still ends before any
        // file is created.
        File out = pickOutput(in);
        // Writing to a temporary sibling means a partly written file never carries the final name.
        File tmp = new File(out.getPath() + ".tmp");
        InputStream input = null;
        OutputStream output = null;
        boolean written = false;
        try {
            input = new BufferedInputStream(new FileInputStream(in));
            // Consumes exactly the header bytes, so the same buffered stream is positioned at the
            // first ciphertext byte when the CipherInputStream wraps it.
            Cipher cipher = readHeader(new DataInputStream(input));
            // Opened only after the header is accepted; an EncryptException from readHeader passes
            // through the finally block, where deleting a ".tmp" that was never created does
            // nothing.
            output = new FileOutputStream(tmp);
            InputStream plain = new CipherInputStream(input, cipher);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = plain.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
            // Closed and set to null before the rename, so the finally block does not close it a
            // second time and the data is flushed before the file is moved.
            output.close();
            output = null;
            written = tmp.renameTo(out);
        } catch (IOException e) {
            // Covers read, write and rename-stage I/O errors alike, so every one of them ends with
            // the ".tmp" file removed and false returned.
            written = false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            if (!written) {
                tmp.delete();
            }
        }
        if (!written) {
            return false;
        }
        outputPath = out.getAbsolutePath();
        // The result of this delete is not checked, so true can be returned while the ".eslock"
        // file still exists.
        in.delete();
        return true;
    }

    /** Reads and checks the header, and returns the cipher set for the rest of the stream. */
    private Cipher readHeader(DataInputStream in) throws IOException, EncryptException {
        byte[] magic = new byte[MAGIC.length];
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        byte[] check = new byte[32];
        try {
            in.readFully(magic);
            // A file shorter than the magic makes readFully throw EOFException, which is caught
            // below; reading one byte past the magic returns -1 at end of file, which also fails
            // the version test.
            if (!Arrays.equals(magic, MAGIC) || in.read() != VERSION) {
                throw new EncryptException("Not an encrypted file");
            }
            in.readFully(salt);
            in.readFully(iv);
            in.readFully(check);
        } catch (EOFException e) {
            throw new EncryptException("Not an encrypted file", e);
        }
        // A null password is reported as a wrong password rather than failing inside the key
        // factory.
        if (password == null) {
            throw new EncryptException("Password is incorrect");
        }
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The same password and salt always give the same 16-byte key, so the stored hash can
            // be compared against it without decrypting anything.
            byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS))
                    .getEncoded();
            byte[] keyHash = MessageDigest.getInstance("SHA-256").digest(key);
            // A constant-time comparison; a mismatch means the derived key differs from the one
            // the file was written with.
            if (!MessageDigest.isEqual(keyHash, check)) {
                throw new EncryptException("Password is incorrect");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            // A missing algorithm or provider gets its own message, kept apart from a wrong
            // password.
            throw new EncryptException("Decryption is not available", e);
        }
    }

    /** The source path without ".eslock", numbered when that name is already taken. */
    private static File pickOutput(File in) {
        String name = in.getName();
        // The length test keeps a file named just ".eslock" whole, so the output name is not
        // empty: it becomes ".eslock", which exists (it is the input), and so ends up as ".eslock
        // (1)".
        if (name.toLowerCase().endsWith(SUFFIX) && name.length() > SUFFIX.length()) {
            name = name.substring(0, name.length() - SUFFIX.length());
        }
        File out = new File(in.getParentFile(), name);
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is treated as part of the name, so ".bashrc" is numbered as ".bashrc
        // (1)" and "a.txt" as "a (1).txt".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Counts up from 1 until a free name is found: with "a.txt" and "a (1).txt" both taken,
        // the result is "a (2).txt".
        for (int i = 1; out.exists(); i++) {
            out = new File(in.getParentFile(), base + " (" + i + ")" + ext);
        }
        return out;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
