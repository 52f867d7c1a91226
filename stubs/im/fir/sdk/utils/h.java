// Stand-in for the update/crash SDK's request signer (im.fir.sdk.utils.h).
package im.fir.sdk.utils;

final class h {

    // sign = md5(ts + key)
    static String a(String ts, String key) {
        return k.a(ts + key);
    }
}
