// Stand-in for the update/crash SDK's background runner (im.fir.sdk.utils.a).
package im.fir.sdk.utils;

public final class a {

    public static void a(Runnable runnable) {
        new Thread(runnable).start();
    }
}
