/*
 * Wraps one preformatted message string and serializes it as a JSON object with a single
 * "formatted" key.
 */
package io.privonor.core.net;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo implements JsonSerializable {

  @NonNull private final String formatted;

  public MessageInfo(@NonNull String formatted) {
    this.formatted = formatted;
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put("formatted", formatted);

    return jsonObject;
  }
}
