/*
 * Builds the secure-header string by putting the AppLog server device id, the install id and the
 * config's appId into one JSONObject and returning its toString. It reads the config from
 * SdkCoreData at each call.
 */
package g.main;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.applog.AppLogContext;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class avo {

    /**
     * The secure headers as a JSON object, one entry a header; the app id only when there is a config.
     */
    public static String En() {
        JSONObject headers = new JSONObject();
        SdkConfig config = SdkCoreData.getInstance().getConfig();
        try {
            headers.put("device_id", AppLogContext.getInstance().getServerDeviceId());
            headers.put("install_id", AppLogContext.getInstance().getInstallId());
            // org.json's put drops a key whose value is null, so with no config the string has no
            // app_id entry at all. A null id from AppLogContext would leave out its key in the
            // same way.
            headers.put("app_id", config == null ? null : config.appId);
        } catch (JSONException e) {
            // A failed put is only logged, and the entries that went in before it are still
            // returned.
            Timber.e(e);
        }
        return headers.toString();
    }
}
