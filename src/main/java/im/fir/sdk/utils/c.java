/*
 * Handles the reply to one crash log upload. It hands the context and file name given at
 * construction to a new f, run on its own thread, in three cases: the reply has status "ok", it
 * reports the error "request_id repeated", or the request fails with a status code of 500 or
 * below. Other replies start nothing.
 */
package im.fir.sdk.utils;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Callback for the request that sends a crash log
*/
final class c extends FIRResultCallback {

    final Context context;
    final String crashLogName;

    c(Context context, String crashLogName) {
        this.context = context;
        this.crashLogName = crashLogName;
    }

    @Override
    public void onSuccess(String result) {
        try {
            // A reply that is not JSON throws here; it is only printed, and no f is started.
            JSONObject responseJson = new JSONObject(result);
            i.a( "send crash success" + result);
            if (responseJson.has("status") && responseJson.getString("status").equals("ok")) {
                new Thread(new f(context, crashLogName)).start();
            } else if (responseJson.has("errors") && responseJson.getString("errors").equals("request_id repeated")) {
                new Thread(new f(context, crashLogName)).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorResponse, int statusCode) {
        // only when the error code <= 500
        if (statusCode <= 500) {
            new Thread(new f(context, crashLogName)).start();
        }
    }

    /**
     * start and finish do nothing; only the result methods act.
     */
    @Override
    public void start() {
    }

    @Override
    public void finish() {
    }

}
