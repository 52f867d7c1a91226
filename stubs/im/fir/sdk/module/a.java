// Stand-in for the update/crash SDK's app info holder (im.fir.sdk.module.a).
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {
    // version code
    public static String b;
    // version name
    public static String c;
    // package name
    public static String d;

    public static JSONObject a() throws JSONException {
        JSONObject app = new JSONObject();
        app.put("package_name", d);
        app.put("version_code", b);
        app.put("version_name", c);
        return app;
    }
}
