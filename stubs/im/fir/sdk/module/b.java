// Stand-in for the update/crash SDK's crash info holder (im.fir.sdk.module.b).
package im.fir.sdk.module;

public final class b {
    // title
    public static String a;
    // md5 of the leading stack frames
    public static String b;
    // full stack
    public static String c;
    // manual_commit
    public static int d;
}
