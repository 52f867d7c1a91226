// Stand-in for the update/crash SDK's JSON helper (im.fir.sdk.utils.j).
package im.fir.sdk.utils;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class j {

    static JSONObject a(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, bundle.get(key));
        }
        return json;
    }

    static JSONObject a(Map<String, String> map) {
        return new JSONObject(map);
    }
}
