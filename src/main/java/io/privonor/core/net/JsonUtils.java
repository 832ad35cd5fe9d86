package io.privonor.core.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the parts of an event.
 */
public class JsonUtils {

  /**
   * Null counts as empty, so callers need no separate null check.
   */
  public static boolean isEmpty(@Nullable String value) {
    return value == null || value.isEmpty();
  }

  public static boolean isEmpty(@Nullable Map map) {
    return map == null || map.isEmpty();
  }

  /**
   * Splits a class name at its last dot into the package and the simple name. A name without a dot
   * gives a null package.
   */
  public static @NonNull Pair<String, String> splitClassName(@NonNull String className) {
    // The last dot: "java.lang.IllegalStateException" gives ("java.lang",
    // "IllegalStateException"), and a nested class keeps its $ part in the simple name.
    int dot = className.lastIndexOf('.');
    if (dot < 0) {
      return new Pair<>(null, className);
    }
    return new Pair<>(className.substring(0, dot), className.substring(dot + 1));
  }

  public static @NonNull JSONArray toJsonArray(@NonNull Collection<? extends JsonSerializable> items) throws JSONException {
    JSONArray jsonArray = new JSONArray();
    // Keeps the collection's order; a JSONException from one item stops the whole array.
    for (JsonSerializable item : items) {
      jsonArray.put(item.toJson());
    }
    return jsonArray;
  }

  public static @NonNull JSONObject toJsonMap(@Nullable Map map) {
    return new JSONObject(map);
  }
}
