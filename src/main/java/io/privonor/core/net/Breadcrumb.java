package io.privonor.core.net;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step that led up to an event: a message and the time it was made.
 */
public class Breadcrumb implements JsonSerializable {
  /**
   * Seconds since the epoch, not milliseconds.
   */
  private final long timestamp;
  @NonNull private final String message;

  public Breadcrumb(@NonNull String message) {
    // Integer division keeps whole seconds and drops the rest: 12999 ms gives 12.
    timestamp = System.currentTimeMillis() / 1000;
    this.message = message;
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("timestamp", timestamp);
    jsonObject.put("message", message);
    return jsonObject;
  }
}
