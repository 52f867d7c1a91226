// Stand-in for the update/crash SDK's request callback (im.fir.sdk.callback.FIRResultCallback).
package im.fir.sdk.callback;

public abstract class FIRResultCallback {

    // 2xx reply body
    public abstract void onSuccess(String result);

    // other status with its body; not called when no reply came
    public abstract void onFailure(String errorResponse, int statusCode);

    public abstract void start();

    public abstract void finish();
}
