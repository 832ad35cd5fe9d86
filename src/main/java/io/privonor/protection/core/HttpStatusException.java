/*
 * Exception carrying an HTTP status code and an optional error body. Constructors that take a
 * cause set the code to -998, the value used for failures that have no server status.
 */
package io.privonor.protection.core;

import android.support.annotation.Nullable;

public class HttpStatusException extends Exception {

  public final int code;

  @Nullable
  public String errorBody;

  public HttpStatusException(String message, @Nullable String data, int code) {
    super(message);
    this.code = code;
    errorBody = data;
  }

  @Override
  public String toString() {
    // The field text is followed directly by Throwable's own toString, which gives the class name
    // and message.
    return "HttpStatusException{" +
            "code=" + code +
            ", errorBody='" + errorBody + "'}'" +
            super.toString();
  }


  /**
   * This constructor leaves errorBody null.
   */
  public HttpStatusException(String message, int code) {
    super(message);
    this.code = code;
  }

  public HttpStatusException(Throwable cause) {
    super(cause);
    code = -998;
  }

  public HttpStatusException(String detailMessage, Throwable cause) {
    super(detailMessage, cause);
    code = -998;
  }
}
