package io.privonor.core.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import static io.privonor.core.net.JsonUtils.isEmpty;

/**
 * The user of the event, by the id the source gives. An empty id is left out.
 */
public class UserInfo implements JsonSerializable {
  @Nullable private final String id;

  public UserInfo(@NonNull final EventSource source) {
    id = source.getUserId();
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    // With a null or empty id the user object is written as {}.
    if (!isEmpty(id)) {
      jsonObject.put("id", id);
    }
    return jsonObject;
  }
}
