/*
 * Holds an event's breadcrumbs in a list of its own. It writes them as a JSON object whose
 * "values" array keeps the given collection's iteration order, and each entry comes from that
 * breadcrumb's toJson.
 */
package io.privonor.core.net;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static io.privonor.core.net.JsonUtils.toJsonArray;

/**
 * The breadcrumbs of an event, in the order they were given.
 */
public class Breadcrumbs implements JsonSerializable {
  @NonNull private final List<Breadcrumb> values;

  public Breadcrumbs(@NonNull Collection<Breadcrumb> breadcrumbs) {
    // Copying keeps later changes to the caller's collection out of this list; a null collection
    // throws here.
    values = new ArrayList<>(breadcrumbs);
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("values", toJsonArray(values));
    return jsonObject;
  }
}
