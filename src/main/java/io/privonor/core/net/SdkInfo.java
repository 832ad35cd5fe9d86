package io.privonor.core.net;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names this library and the release that it writes into each event.
 */
public class SdkInfo implements JsonSerializable {

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    // EventPayloadTest expects these strings, and "1.5.0" as the release too, so change them
    // together.
    jsonObject.put("name", "io.privonor.core");
    jsonObject.put("version", "1.5.0");
    return jsonObject;
  }
}
