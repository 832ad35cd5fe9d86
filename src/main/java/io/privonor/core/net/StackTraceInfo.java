package io.privonor.core.net;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stack frames of one throwable, oldest call first, so that the frame that threw is the last.
 */
public class StackTraceInfo implements JsonSerializable {
  @NonNull private final StackTraceElement[] elements;

  public StackTraceInfo(@NonNull Throwable throwable) {
    // Index 0 here is the frame that threw.
    elements = throwable.getStackTrace();
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONArray frames = new JSONArray();
    // getStackTrace gives the throwing frame first, so it is walked backwards.
    for (int i = elements.length - 1; i >= 0; i--) {
      StackTraceElement element = elements[i];
      JSONObject frame = new JSONObject();
      frame.put("module", element.getClassName());
      frame.put("function", element.getMethodName());
      // A null file name leaves filename out, since JSONObject.put with null removes the key.
      frame.put("filename", element.getFileName());
      // A negative number means no line is known, so lineno is left out rather than written
      // negative.
      if (element.getLineNumber() >= 0) {
        frame.put("lineno", element.getLineNumber());
      }
      frames.put(frame);
    }

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("frames", frames);
    return jsonObject;
  }
}
