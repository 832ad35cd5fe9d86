package io.privonor.core.net;

import android.support.annotation.Nullable;

/**
 * What the library's caller tells about the app and device; the caller implements it and hands it in.
 */
public interface EventSource {
  /**
   * Any of these may be null; the event then leaves that key out.
   */
  @Nullable String getLogger();

  /**
   * Null when it is not known whether the device is rooted.
   */
  @Nullable Boolean getRooted();

  /**
   * A null or empty id gives no id key.
   */
  @Nullable String getUserId();
}
