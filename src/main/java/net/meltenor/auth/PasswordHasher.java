package net.meltenor.auth;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 with a random salt per password. The stored form is "iterations:salt:hash", with salt and
 * hash in Base64, so a later change of the iteration count still reads older hashes.
 */
public final class PasswordHasher {
    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int ITERATIONS = 100_000;
    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordHasher() {
    }

    public static String hash(String password) {
        byte[] salt = new byte[SALT_BYTES];
        RANDOM.nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        return ITERATIONS + ":" + base64.encodeToString(salt) + ":"
                + base64.encodeToString(derive(password, salt, ITERATIONS, HASH_BITS));
    }

    /**
     * A stored string that cannot be read gives false, the same as a wrong password.
     */
    public static boolean matches(String password, String hash) {
        String[] parts = hash.split(":");
        try {
            Base64.Decoder base64 = Base64.getDecoder();
            byte[] expected = base64.decode(parts[2]);
            byte[] actual = derive(password, base64.decode(parts[1]), Integer.parseInt(parts[0]), expected.length * 8);
            // Compares in constant time, so the time taken does not tell how much of the hash matched.
            return parts.length == 3 && MessageDigest.isEqual(expected, actual);
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private static byte[] derive(String password, byte[] salt, int iterations, int bits) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, bits);
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException exception) {
            // The JDK ships PBKDF2WithHmacSHA256, so this is a broken runtime, not a bad password.
            throw new IllegalStateException(exception);
        }
    }
}
