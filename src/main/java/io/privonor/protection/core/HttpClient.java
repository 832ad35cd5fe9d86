/*
 * Sends an HttpRequest over an HttpURLConnection and wraps the outcome in an HttpResult. execute
 * first opens a connection carrying the request's query parameters, timeouts and cache flag. It
 * then sets the method, copies the headers and writes the body, all before connect and
 * getResponseCode, and finally reads the response. A plain HTTP connection goes through
 * sendRequest only when the request allows it. Status 200 yields the body text, any other status
 * yields an HttpStatusException holding the error-stream text, and any exception inside execute
 * becomes code -998.
 */
package io.privonor.protection.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

  // Generic Http Methods

  static void writeBody(HttpRequest r, HttpURLConnection c) throws IOException {
    // Writes nothing when the body is null or empty. Gzip is used only when the "content-encoding"
    // header is exactly "gzip" under that lowercase key. The body is sent as UTF-8.
    if (!TextUtils.isEmpty(r.body)) {
      DataOutputStream dos = null;
      try {
        // Output must be enabled before getOutputStream is called, and it is enabled only when
        // there is a body to send.
        c.setDoOutput(true);

        boolean isCompressed = "gzip".equals(r.headers.get("content-encoding"));
        if (isCompressed) {
          dos = new DataOutputStream(new GZIPOutputStream(c.getOutputStream()));
        } else {
          dos = new DataOutputStream(c.getOutputStream());
        }
        dos.write(r.body.getBytes("UTF-8"));
        dos.flush();
      } finally {
        // Closing the gzip stream here writes its trailer, because flush alone does not finish the
        // compressed data.
        closeQuietly(dos);
      }
    }
  }

  /**
   * setRequestProperty replaces any earlier value for the same key, and it must run before
   * connect.
   */
  static void writeHeaders(@NonNull HttpRequest r, HttpURLConnection c) {
    for (Map.Entry<String, String> header : r.headers.entrySet()) {
      c.setRequestProperty(header.getKey(), header.getValue());
    }
  }

  @NonNull
  public static HttpResult execute(HttpRequest r) throws IOException {
    HttpsURLConnection hcon = null;
    try {
      URLConnection con = openConnection(r);
      // openConnection returns an HttpsURLConnection only for https URLs, so every other URL needs
      // allowHttp.
      if (!(con instanceof HttpsURLConnection)) {
        if(r.getAllowHttp()){
          return sendRequest(con, r);
        }else{
          throw new IllegalStateException(
                  "Only Https connection allowed or set allowHttp in the HttpRequest");
        }
      } else {
        hcon = (HttpsURLConnection) con;
      }

      hcon.setRequestMethod(r.method);

      writeHeaders(r, hcon);
      writeBody(r, hcon);

      hcon.connect();
      int responseCode = hcon.getResponseCode();
      // Only code 200 reads the normal body; any other code, such as 201, returns a null response
      // and the error-stream text.
      if (responseCode == HttpsURLConnection.HTTP_OK) {
        return new HttpResult(responseCode, readResponse(hcon), null);
      } else {
        return new HttpResult(responseCode, null,
                new HttpStatusException("Http Error", readStream(hcon.getErrorStream()),
                        responseCode));
      }

    } catch (Exception e) {
      // Every exception, including the plain-HTTP refusal above, timeouts and a bad URL, ends here
      // with code -998 and the exception as cause.
      return new HttpResult(-998, null, new HttpStatusException("Exception", e));
    } finally {
      // hcon is set only on the HTTPS path; sendRequest disconnects its own plain HTTP
      // connections.
      if (hcon != null) {
        hcon.disconnect();
      }
    }
  }

  /**
   * Reads a String from an InputStream then closes the InputStream. If the input stream is null,
   * "No Data" is returned.
   */
  static String readStream(InputStream inputStream) throws IOException {
    if (inputStream == null) {
      return "No Data";
    }
    BufferedReader br = null;
    try {
      StringBuilder sb = new StringBuilder();
      String line;
      br = new BufferedReader(new InputStreamReader(inputStream));
      // readLine strips line terminators, so the lines are joined without newlines; for example
      // "a\nb" becomes "ab".
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      return sb.toString();
    } finally {
      closeQuietly(br);
      closeQuietly(inputStream);
    }
  }

  @NonNull
  private static HttpResult sendRequest(@NonNull URLConnection con, @NonNull HttpRequest request) throws IOException {

    // Any URL starting with "http" reaches this point, so this check guards against a connection
    // that is not HTTP.
    if (!(con instanceof HttpURLConnection)) {
      return new HttpResult(-998, null, new HttpStatusException(new IllegalStateException("Connection is not HTTP")));
    }
    HttpURLConnection hcon = null;
    try {
      hcon = (HttpURLConnection) con;
      hcon.setRequestMethod(request.method);

      writeHeaders(request, hcon);
      writeBody(request, hcon);

      hcon.connect();
      int responseCode = hcon.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        return new HttpResult(responseCode, readResponse(hcon), null);
      } else {
        return new HttpResult(responseCode, null,
                new HttpStatusException("Http Error", readStream(hcon.getErrorStream()), responseCode));
      }

    } finally {
      if (hcon != null) {
        hcon.disconnect();
      }
    }
  }

  /**
   * Quietly closes a closeable e.g. InputStream or OutputStream. This is just a more convenient way
   * of code writing code like: try { inputStream.close(); } catch (IOException ignored) { }
   *
   * @param closeable closeable to close, may be null.
   */
  static void closeQuietly(@Nullable final Closeable closeable) {
    if (null != closeable) {
      try {
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }

  private static String readResponse(HttpURLConnection hcon) throws IOException {
    // The body is decompressed only when the server reports a content encoding of exactly "gzip".
    if ("gzip".equals(hcon.getContentEncoding())) {
      return readStream(new GZIPInputStream(hcon.getInputStream()));
    }
    return readStream(hcon.getInputStream());
  }

  private static URLConnection openConnection(HttpRequest r) throws IOException {

    if (r.url.startsWith("http")) {

      StringBuilder sb = new StringBuilder();
      sb.append(r.url);

      if (r.params != null && !r.params.isEmpty()) {
        int n = 0;
        for (Map.Entry<String, String> kv : r.params.entrySet()) {
          try {
            // The first pair gets "?" and the rest get "&", so {a=1, b=x y} gives url?a=1&b=x+y;
            // only values are encoded, and the order follows the map's iteration.
            if (n == 0) {
              sb.append("?");
            } else {
              sb.append("&");
            }
            sb.append(String.format("%s=%s", kv.getKey(), URLEncoder.encode(kv.getValue(), "UTF-8")));
            n++;
          } catch (UnsupportedEncodingException e) {
            // continue w/ the next pair if encode fails
          }
        }
      }

      URL u = new URL(sb.toString());
      URLConnection con = u.openConnection();
      // Both timeouts are in milliseconds, taken from the request.
      con.setConnectTimeout(r.connectTimeout);
      con.setReadTimeout(r.readTimeout);
      con.setDoInput(true);
      con.setUseCaches(r.useCaches);
      return con;
    } else {
      throw new IllegalArgumentException("There is no HOST for the provided url: " + r.url);
    }
  }
}
