package im.fir.sdk.utils;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Callback for an upload request started by d
*/
final class e extends FIRResultCallback {

    final d owner;
    final String fileName;

    e(d owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;

    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject responseJson = new JSONObject(result);
            i.a( "send crash success" + result);
            if (responseJson.has("status") && responseJson.getString("status").equals("ok")) {
                // Works like c, but hands the owner's context and the file name to g instead of f.
                new Thread(new g(owner.context, fileName)).start();
            } else if (responseJson.has("errors") && responseJson.getString("errors").equals("request_id repeated")) {
                new Thread(new g(owner.context, fileName)).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorResponse, int statusCode) {
        // only when the error code <= 500
        if (statusCode <= 500) {
            new Thread(new g(owner.context, fileName)).start();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void finish() {
    }

}
