package io.privonor.core.net;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of an event that can write itself as a JSON object.
 */
public interface JsonSerializable {
  /**
   * A JSONException thrown here reaches the caller of toJsonArray unchanged.
   */
  @NonNull JSONObject toJson() throws JSONException;
}
