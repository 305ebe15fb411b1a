/*
 * Reads values kept in the shared preferences file com.google.android.gms.appid and resolves a
 * sender id once, when built from a FirebaseApp. The constructor calls ensureValid before each
 * read of the app's context or options. readStoredId returns the stored id string, and
 * readKeyFingerprint derives a short id from a stored RSA public key. Both hold the lock on the
 * preferences object while reading, so they serialize with other code that synchronizes on it.
 */
package app.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import app.firebase.FirebaseApp;
import app.firebase.FirebaseOptions;

public final class AppIdStore {
    public final SharedPreferences prefs;
    /**
     * Null when neither the options nor the application id yield one.
     */
    public final String senderId;

    public static final String[] tokenScopes = new String[]{"*", "FCM", "GCM", ""};

    public AppIdStore(FirebaseApp firebaseApp) {
        firebaseApp.ensureValid();
        Context context = firebaseApp.context;
        this.prefs = context.getSharedPreferences("com.google.android.gms.appid", 0);
        firebaseApp.ensureValid();
        FirebaseOptions firebaseOptions = firebaseApp.options;
        String resolvedSenderId = firebaseOptions.gcmSenderId;
        // For example applicationId 1:123:android:abc splits into four parts and gives 123;
        // 1:123:abc gives null because it has three parts, and an id without the 1: or 2: prefix
        // is used whole.
        if (resolvedSenderId == null) {
            // Fall back to the app id; "1:"/"2:" ids carry the sender id as their second part
            firebaseApp.ensureValid();
            String appId = firebaseOptions.applicationId;
            if (appId.startsWith("1:") || appId.startsWith("2:")) {
                String[] split = appId.split(":");
                if (split.length != 4) {
                    resolvedSenderId = null;
                } else {
                    resolvedSenderId = split[1];
                    if (resolvedSenderId.isEmpty()) {
                        resolvedSenderId = null;
                    }
                }
            } else {
                resolvedSenderId = appId;
            }
        }
        this.senderId = resolvedSenderId;
    }

    public final String readStoredId() {
        String string;
        synchronized (this.prefs) {
            // Null when the id was never stored.
            string = this.prefs.getString("|S|id", null);
        }
        return string;
    }

    public final String readKeyFingerprint() {
        String fingerprint;
        Key key = null;
        synchronized (this.prefs) {
            SharedPreferences sharedPreferences = this.prefs;
            String string = sharedPreferences.getString("|S||P|", null);
            if (string == null) {
                return null;
            }
            try {
                // Flag 8 is URL_SAFE, so the stored key is read as URL-safe Base64 of X.509 bytes;
                // malformed text or key data leaves key null and the method returns null.
                byte[] decode = Base64.decode(string, 8);
                key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode));
            } catch (IllegalArgumentException | InvalidKeySpecException | NoSuchAlgorithmException e) {
                e.toString();
            }
            if (key == null) {
                return null;
            }
            byte[] encoded = key.getEncoded();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(encoded);
                // For example a digest starting 0xA3 keeps the low nibble 3 and becomes 0x73.
                byte[] digest = messageDigest.digest();
                // Force the high nibble of the first byte to 0x7
                digest[0] = (byte) ((digest[0] & 15) + 112);
                // Only the first 8 digest bytes are encoded; flags 11 are URL_SAFE, NO_WRAP and
                // NO_PADDING, so the result is always 11 characters.
                fingerprint = Base64.encodeToString(digest, 0, 8, 11);
            } catch (NoSuchAlgorithmException e) {
                fingerprint = null;
            }
            return fingerprint;
        }
    }
}
