/*
 * Holds the outcome of one request: the status code, the body text on success, and an
 * HttpStatusException otherwise.
 */
package io.privonor.protection.core;

import android.support.annotation.Nullable;

public class HttpResult  {
  private final int code;
  @Nullable
  private final String response;
  @Nullable
  private final HttpStatusException error;

  public HttpResult(int code, @Nullable String data, @Nullable HttpStatusException e) {
    this.code = code;
    response = data;
    error = e;
  }

  @Nullable
  public HttpStatusException getError() {
    return error;
  }

  @Nullable
  public String getResponse() {
    return response;
  }

  /**
   * Any code from 200 to 299 counts as success, so the -998 code used for exceptions always counts
   * as failure.
   */
  public boolean isSuccess() {
    return code >= 200 && code < 300;
  }

  @Override
  public String toString() {
    return "Result{" +
            "code=" + code +
            ", response='" + response + '\'' +
            ", errorResponse=" + error +
            ", headers=" + null +
            '}';
  }
}
