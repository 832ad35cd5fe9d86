/*
 * Tests the JSON that EventPayload builds. One test fills every input and checks each field,
 * including a two-level exception chain whose frames are read from the end. Another passes nulls
 * and an empty list and checks that those keys are left out. A third gives a cause chain that
 * loops back on itself and checks that the walk still ends.
 */
package io.privonor.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventPayloadTest {

  /**
   * Each getter returns the given value as is, so a test can pass null to any of them.
   */
  private static EventSource source(String logger, Boolean rooted, String userId) {
    return new EventSource() {
      @Override public String getLogger() { return logger; }
      @Override public Boolean getRooted() { return rooted; }
      @Override public String getUserId() { return userId; }
    };
  }

  /**
   * The rethrow wraps the inner exception, so the chain is outer first, then its cause.
   */
  private static void throwOuter() {
    try {
      throwInner();
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException("outer", e);
    }
  }

  private static void throwInner() {
    throw new IllegalArgumentException("inner");
  }

  /**
   * Frames are written oldest call first, so the last one is the frame that threw.
   */
  private static JSONObject lastFrame(JSONObject exception) throws Exception {
    JSONArray frames = exception.getJSONObject("stacktrace").getJSONArray("frames");
    return frames.getJSONObject(frames.length() - 1);
  }

  @Test
  public void buildsAFullEvent() throws Exception {
    Throwable thrown = null;
    try {
      throwOuter();
    } catch (IllegalStateException e) {
      thrown = e;
    }
    // Taken in whole seconds before the event is built, so the event's and breadcrumbs' timestamps
    // must be at least this.
    long before = System.currentTimeMillis() / 1000;
    JSONObject json = new EventPayload(source("app", true, "user-7"), Level.ERROR,
        Arrays.asList(new Breadcrumb("opened"), new Breadcrumb("clicked")),
        new MessageInfo("it broke"), thrown).toJson();

    // The event id must be exactly 32 lowercase hex characters.
    assertTrue(json.getString("event_id").matches("[0-9a-f]{32}"));
    long timestamp = json.getLong("timestamp");
    assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis() / 1000);
    assertEquals("error", json.getString("level"));
    assertEquals("app", json.getString("logger"));
    assertEquals("1.5.0", json.getString("release"));
    assertEquals("production", json.getString("environment"));
    assertEquals("https://prod.events.example", json.getString("server_name"));
    assertEquals("io.privonor.core", json.getJSONObject("sdk").getString("name"));
    assertEquals("1.5.0", json.getJSONObject("sdk").getString("version"));

    JSONArray exceptions = json.getJSONObject("exception").getJSONArray("values");
    // Two entries, the thrown exception first and then its cause; the type is the simple name and
    // the module is the package.
    assertEquals(2, exceptions.length());
    JSONObject outer = exceptions.getJSONObject(0);
    assertEquals("IllegalStateException", outer.getString("type"));
    assertEquals("java.lang", outer.getString("module"));
    assertEquals("outer", outer.getString("value"));
    assertEquals("throwOuter", lastFrame(outer).getString("function"));
    JSONObject inner = exceptions.getJSONObject(1);
    assertEquals("IllegalArgumentException", inner.getString("type"));
    JSONObject frame = lastFrame(inner);
    assertEquals("throwInner", frame.getString("function"));
    assertEquals(EventPayloadTest.class.getName(), frame.getString("module"));
    assertEquals("EventPayloadTest.java", frame.getString("filename"));
    // A line number is written only when it is not negative, so its presence here also shows the
    // test class was compiled with line numbers.
    assertTrue(frame.getInt("lineno") > 0);

    JSONArray breadcrumbs = json.getJSONObject("breadcrumbs").getJSONArray("values");
    assertEquals(2, breadcrumbs.length());
    assertEquals("opened", breadcrumbs.getJSONObject(0).getString("message"));
    assertEquals("clicked", breadcrumbs.getJSONObject(1).getString("message"));
    assertTrue(breadcrumbs.getJSONObject(0).getLong("timestamp") >= before);
    assertEquals("it broke", json.getJSONObject("message").getString("formatted"));
    assertEquals("user-7", json.getJSONObject("user").getString("id"));

    JSONObject os = json.getJSONObject("contexts").getJSONObject("os");
    assertEquals("Android", os.getString("name"));
    assertEquals("15", os.getString("version"));
    assertTrue(os.getBoolean("rooted"));
  }

  @Test
  public void leavesOutWhatIsMissing() throws Exception {
    // Null level, message and throwable, with an empty breadcrumb list, must drop those keys
    // entirely.
    JSONObject json = new EventPayload(source(null, null, null), null,
        Collections.<Breadcrumb>emptyList(), null, null).toJson();

    for (String key : new String[] {"level", "logger", "exception", "breadcrumbs", "message"}) {
      assertFalse(key, json.has(key));
    }
    // A null rooted flag from the source leaves the key out, and a null user id leaves the user
    // object empty.
    assertFalse(json.getJSONObject("contexts").getJSONObject("os").has("rooted"));
    assertFalse(json.getJSONObject("user").has("id"));
  }

  @Test
  public void exceptionChainThatLoopsEndsAndNullMessageIsLeftOut() throws Exception {
    RuntimeException outer = new RuntimeException((String) null);
    IllegalStateException cause = new IllegalStateException("cause");
    // These two calls make the causes point at each other: outer, then cause, then outer again.
    outer.initCause(cause);
    cause.initCause(outer);

    JSONArray values = new EventPayload(source(null, null, null), Level.FATAL, null, null, outer)
        .toJson().getJSONObject("exception").getJSONArray("values");

    // Only two entries come out, so the walk stops instead of repeating outer.
    assertEquals(2, values.length());
    assertEquals("RuntimeException", values.getJSONObject(0).getString("type"));
    // A null message leaves out the "value" key.
    assertFalse(values.getJSONObject(0).has("value"));
    assertEquals("IllegalStateException", values.getJSONObject(1).getString("type"));
  }
}
