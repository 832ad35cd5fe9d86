/*
 * Captures operating-system details once, at construction: the Android release, the build ID, the
 * kernel version from the "os.version" system property, and the source's rooted flag. toJson
 * writes the fixed name "Android" and then each captured value only when it is non-empty.
 */
package io.privonor.core.net;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import static io.privonor.core.net.JsonUtils.isEmpty;

public class OsContext implements JsonSerializable {
  @Nullable private final String osVersion;
  @Nullable private final String buildId;
  @Nullable private final String kernelVersion;
  @Nullable private final Boolean rooted;

  public OsContext(@NonNull final EventSource source) {
    osVersion = Build.VERSION.RELEASE;
    buildId = Build.ID;
    kernelVersion = readKernelVersion();
    rooted = source.getRooted();
  }

  /**
   * Returns null when reading the property throws, and toJson then leaves out "kernel_version".
   */
  private static final String readKernelVersion() {
    try {
      return System.getProperty("os.version");
    } catch (Exception e) {
      // e.g. SecurityException
      return null;
    }
  }

  @Override
  public @NonNull JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();

    if (!isEmpty("Android")) {
      jsonObject.put("name", "Android");
    }

    if (!isEmpty(osVersion)) { // this is the version of android
      jsonObject.put("version", osVersion);
    }

    if (!isEmpty(buildId)) {
      jsonObject.put("build", buildId);
    }

    if (!isEmpty(kernelVersion)) {
      jsonObject.put("kernel_version", kernelVersion);
    }

    // rooted is a nullable Boolean; null means unknown and leaves the key out rather than writing
    // false.
    if (rooted != null) {
      jsonObject.put("rooted", rooted.booleanValue());
    }
    return jsonObject;
  }
}
