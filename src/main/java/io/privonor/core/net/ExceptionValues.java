/*
 * Turns a throwable and its chain of causes into a JSON object whose "values" array holds one
 * entry per throwable. The constructor walks getCause outward from the given throwable. Each entry
 * splits the class name into module and type, and keeps the message and a stack trace built from
 * that throwable.
 */
package io.privonor.core.net;

import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import static io.privonor.core.net.JsonUtils.isEmpty;
import static io.privonor.core.net.JsonUtils.splitClassName;
import static io.privonor.core.net.JsonUtils.toJsonArray;

public class ExceptionValues implements JsonSerializable {
  /**
   * Entries are added in walk order: the given throwable first, then each cause in turn.
   */
  private final Deque<ExceptionEntry> exceptions = new ArrayDeque<>();

  public ExceptionValues(@NonNull Throwable throwable) {

    // protect against cyclic causes
    Set<Throwable> exceptionSet = new HashSet<>();
    Throwable child = throwable;

    // The walk stops at a null cause or at a throwable already seen, so a chain A -> B -> A yields
    // only the entries A and B.
    while (child != null && !exceptionSet.contains(child)) {
      exceptionSet.add(child);
      exceptions.add(new ExceptionEntry(child));
      child = child.getCause();
    }
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put("values", toJsonArray(exceptions));

    return jsonObject;
  }

  static class ExceptionEntry implements JsonSerializable {
    private final String type;
    private final String module;
    private final String value;
    private final StackTraceInfo stacktrace;

    public ExceptionEntry(@NonNull Throwable throwable) {
      Pair<String, String> exceptionTypePackageName = splitClassName(throwable.getClass().getName());
      module = exceptionTypePackageName.first;
      type = exceptionTypePackageName.second;
      value = throwable.getMessage();
      stacktrace = new StackTraceInfo(throwable);
    }

    @Override
    public @NonNull JSONObject toJson() throws JSONException {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("type", type);
      jsonObject.put("value", value);
      jsonObject.put("stacktrace", stacktrace.toJson());

      // The module key is written only when splitClassName returned a non-empty package part for
      // the class.
      if (!isEmpty(module)) {
        jsonObject.put("module", module);
      }
      return jsonObject;
    }
  }
}
