/*
 * Collects one event's data when it is constructed and turns it into a JSON object for sending.
 * The constructor stamps a random ID and a timestamp in seconds, fills fixed release, server and
 * environment values, and builds the user, contexts and SDK parts from the EventSource.
 * Breadcrumbs and exception parts are built only when they are given. toJson writes each part
 * under a fixed key, skips null or empty fields, and hands nested parts to their own toJson.
 */
package io.privonor.core.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import static io.privonor.core.net.JsonUtils.isEmpty;
import static io.privonor.core.net.JsonUtils.toJsonMap;

public class EventPayload implements JsonSerializable {
  // A value representing the severity of the error
  @Nullable private Level level;
  @Nullable private String release;
  @Nullable private String serverName;
  // The current environment e.g. `production`
  @Nullable private String environment;
  @Nullable private final SdkInfo sdk;
  @Nullable private ExceptionValues exception;
  @Nullable private MessageInfo message;
  @Nullable private Breadcrumbs breadcrumbs;
  @Nullable private String logger;
  // The ID of the event
  /**
   * A hexadecimal string representing a uuid4 value. The length is exactly 32 characters.
   * Dashes are not allowed. Has to be lowercase.
   */
  @NonNull private final UUID eventId;
  private final long timestamp;
  @Nullable private UserInfo user;
  @Nullable private Contexts contexts;

  public EventPayload(@NonNull final EventSource source, @Nullable final Level level, @Nullable Collection<Breadcrumb> breadcrumbs, @Nullable MessageInfo messageInfo, @Nullable Throwable throwable) {
    eventId = UUID.randomUUID();
    // Milliseconds divided by 1000 give whole seconds, with the remainder dropped; for example
    // 12345 ms becomes 12.
    timestamp = System.currentTimeMillis() / 1000;

    this.level = level;
    sdk = new SdkInfo();
    this.logger = source.getLogger();
    this.release = "1.5.0";
    this.serverName = "https://prod.events.example";
    this.environment = "production";
    // A null collection leaves the field null, so toJson writes no "breadcrumbs" key.
    if (breadcrumbs != null) {
      this.breadcrumbs = new Breadcrumbs(breadcrumbs);
    }
    user = new UserInfo(source);
    contexts = new Contexts(source);
    this.message = messageInfo;
    // Without a throwable, exception stays null and toJson writes no "exception" key.
    if (throwable != null) {
      exception = new ExceptionValues(throwable);
    }
  }

  @Override
  @NonNull
  public JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();

    // UUID.toString gives 36 lowercase hex characters with four dashes; removing the dashes leaves
    // the 32-character form the field comment requires.
    jsonObject.put("event_id", eventId.toString().replace("-", ""));
    jsonObject.put("timestamp", timestamp);
    jsonObject.put("platform", "java");
    if (level != null) {
      jsonObject.put("level", level.toString());
    }

    if (!isEmpty(logger)) {
      jsonObject.put("logger", logger);
    }

    if (!isEmpty((String) null)) {
      jsonObject.put("transaction", null);
    }
    if (!isEmpty(serverName)) {
      jsonObject.put("server_name", serverName);
    }
    if (!isEmpty(release)) {
      jsonObject.put("release", release);
    }
    if (!isEmpty((String) null)) {
      jsonObject.put("dist", null);
    }
    if (!isEmpty(environment)) {
      jsonObject.put("environment", environment);
    }
    if (!isEmpty((Map) null)) {
      jsonObject.put("modules", toJsonMap((Map) null));
    }

    if (!isEmpty((Map) null)) {
      jsonObject.put("extra", toJsonMap((Map) null));
    }

    if (sdk != null) {
      jsonObject.put("sdk", sdk.toJson());
    }
    if (exception != null) {
      jsonObject.put("exception", exception.toJson());
    }

    // An empty breadcrumbs collection is also omitted, so the key appears only when there is at
    // least one entry.
    if (breadcrumbs != null && !breadcrumbs.isEmpty()) {
      jsonObject.put("breadcrumbs", breadcrumbs.toJson());
    }
    if (message != null) {
      jsonObject.put("message", message.toJson());
    }

    if (user != null) {
      jsonObject.put("user", user.toJson());
    }

    if (contexts != null) {
      jsonObject.put("contexts", contexts.toJson());
    }
    return jsonObject;
  }
}
