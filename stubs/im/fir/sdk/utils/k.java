// Stand-in for the update/crash SDK's MD5 helper (im.fir.sdk.utils.k).
package im.fir.sdk.utils;

import java.security.MessageDigest;

final class k {

    // lower-case hex MD5 of the UTF-8 bytes
    static String a(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
