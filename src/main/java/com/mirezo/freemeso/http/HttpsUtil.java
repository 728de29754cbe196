/*
 * Checks a WebView SSL certificate against an expected SHA-256 fingerprint by hashing the
 * certificate's DER encoding and comparing hex strings.
 */
package com.mirezo.freemeso.http;

import android.net.http.SslCertificate;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

public class HttpsUtil {

    /**
     * SHA-256 fingerprint (hex) of the survey server's certificate that the web container trusts
     * even when Android calls it invalid. The real server's fingerprint is not known here, so none
     * is pinned and such certificates are refused.
     */
    public static String MINSU_SSL_SHA256 = "";

    /** True when the certificate's SHA-256 fingerprint equals sha256 (hex; case and colons ignored). */
    public static boolean isSSLCertOk(SslCertificate cert, String sha256) {
        if (cert == null || sha256 == null || sha256.isEmpty()) {
            return false;
        }
        try {
            X509Certificate x509 = cert.getX509Certificate();
            if (x509 == null) {
                return false;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(x509.getEncoded())) {
                // Two lowercase hex digits per byte, so the 32-byte digest gives 64 characters; a
                // byte 0x0A becomes "0a".
                hex.append(String.format("%02x", b));
            }
            // Colons are dropped and case is ignored, so "AB:CD:..." and "abcd..." match the same
            // digest.
            return hex.toString().equalsIgnoreCase(sha256.replace(":", ""));
        } catch (Exception e) {
            // Any failure while encoding or hashing counts as no match.
            return false;
        }
    }
}
