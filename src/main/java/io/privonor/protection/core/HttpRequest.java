package io.privonor.protection.core;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are package-private so HttpClient reads them directly. Headers and params are never null
 * after the four-argument constructor.
 */
public class HttpRequest {
  String method;
  String url;
  Map<String, String> headers;
  Map<String, String> params;
  @Nullable
  String body;
  /**
   * Milliseconds, so 60000 is one minute for both timeouts.
   */
  int readTimeout = 60000;
  int connectTimeout = 60000;
  boolean useCaches = true;


  /**
   * if this is set true http connection is also allowed
   */
  private boolean allowHttp =false;

  public HttpRequest(String method, String url, Map<String, String> headers,
                     Map<String, String> params) {
    this.method = method;
    this.url = url;
    // Null maps become empty ones so addHeader and iteration need no null checks.
    this.headers = headers == null ? new HashMap<>() : headers;
    this.params = params == null ? new HashMap<>() : params;
  }

  public HttpRequest(String method, String baseUrl, Map<String, String> headers,
                     Map<String, String> params, @Nullable String body) {
    this(method, baseUrl, headers, params);
    this.body = body;
  }

  /**
   * Names are case-sensitive map keys. HttpClient looks up "content-encoding" in lowercase to
   * decide on gzip.
   */
  public void addHeader(String name, String value) {
    headers.put(name, value);
  }

  public void setReadTimeout(int time) {
    readTimeout = time;
  }

  public void setConnectTimeout(int time) {
    connectTimeout = time;
  }

  public void setAllowHttp(boolean allowHttp) {
    this.allowHttp = allowHttp;
  }

  /**
   * if this is set true http connection is also allowed
   * if false only https connection allowed
   * @return whether plain http connections are allowed
   */
  public boolean getAllowHttp(){
    return allowHttp;
  }
}
