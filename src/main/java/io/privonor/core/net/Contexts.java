package io.privonor.core.net;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device contexts of an event; for now the operating system.
 */
public class Contexts implements JsonSerializable {
  @NonNull private final OsContext os;

  public Contexts(@NonNull final EventSource source) {
    os = new OsContext(source);
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    // The os key holds the OS context's own object, one level down.
    jsonObject.put("os", os.toJson());
    return jsonObject;
  }
}
