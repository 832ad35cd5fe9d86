package io.privonor.core.net;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * The severity of an event, written as its lowercase name.
 */
public enum Level {
  FATAL, ERROR, WARNING, INFO, DEBUG;

  @Override
  public @NonNull String toString() {
    // Locale.ROOT gives the same lowercase on every device locale, so WARNING is always "warning".
    return name().toLowerCase(Locale.ROOT);
  }
}
