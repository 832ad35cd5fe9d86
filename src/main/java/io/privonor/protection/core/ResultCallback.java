/*
 * Receives the HttpResult that HttpTask delivers once a request has finished.
 */
package io.privonor.protection.core;

public interface ResultCallback {
  void onResult(HttpResult result);
}
