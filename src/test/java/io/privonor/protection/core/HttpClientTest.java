/*
 * Tests HttpClient and HttpTask against a MockWebServer. Before each test the server is given a
 * localhost certificate, and the default HTTPS socket factory is set to trust it. Each test queues
 * a response, runs a request and inspects what the server recorded. Tests that need plain http
 * start a separate server and shut it down themselves.
 */
package io.privonor.protection.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
  private final MockWebServer server = new MockWebServer();

  @Before
  public void startHttpsServer() throws IOException {
    // The certificate names localhost as its subject alternative name, so host-name checks against
    // the server's URL pass.
    HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
    // This sets the process-wide default for HttpsURLConnection, so it also applies to any other
    // HTTPS connection made in this JVM.
    HttpsURLConnection.setDefaultSSLSocketFactory(
        new HandshakeCertificates.Builder().addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
    server.start();
  }

  @After
  public void stopServer() throws IOException {
    server.shutdown();
  }

  private String url(String path) {
    return server.url(path).toString();
  }

  @Test
  public void httpsGetSendsQueryAndHeaders() throws Exception {
    server.enqueue(new MockResponse().setBody("hello"));
    // The query map is encoded into the URL, so the space in "a b" arrives as "+".
    HttpRequest request = new HttpRequest("GET", url("/search"), null, Collections.singletonMap("q", "a b"));
    request.addHeader("X-Token", "t1");

    HttpResult result = HttpClient.execute(request);

    assertTrue(result.isSuccess());
    assertEquals("hello", result.getResponse());
    RecordedRequest recorded = server.takeRequest();
    assertEquals("GET", recorded.getMethod());
    assertEquals("/search?q=a+b", recorded.getPath());
    assertEquals("t1", recorded.getHeader("X-Token"));
  }

  @Test
  public void httpsPostGzipsTheBodyAndReadsAGzippedResponse() throws Exception {
    Buffer gzipped = new Buffer();
    try (BufferedSink sink = Okio.buffer(new GzipSink(gzipped))) {
      sink.writeUtf8("answer");
    }
    // The response is gzipped with a matching header, and the client must return the decoded text.
    server.enqueue(new MockResponse().addHeader("Content-Encoding", "gzip").setBody(gzipped));

    // The lowercase content-encoding header asks the client to gzip the body. The accented
    // character checks that the body is sent as UTF-8.
    HttpResult result = HttpClient.execute(new HttpRequest("POST", url("/events"),
        Collections.singletonMap("content-encoding", "gzip"), null, "{\"a\":\"caf\u00e9\"}"));

    assertEquals("answer", result.getResponse());
    RecordedRequest recorded = server.takeRequest();
    assertEquals("POST", recorded.getMethod());
    // The recorded body is unzipped and read as UTF-8, so a match proves both the compression and
    // the encoding.
    String sent = Okio.buffer(Okio.source(new GZIPInputStream(recorded.getBody().inputStream()))).readUtf8();
    assertEquals("{\"a\":\"caf\u00e9\"}", sent);
  }

  @Test
  public void httpErrorCarriesCodeAndBody() throws Exception {
    server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));

    HttpResult result = HttpClient.execute(new HttpRequest("GET", url("/missing"), null, null));

    assertFalse(result.isSuccess());
    // On a non-success status there is no response; the status code and body sit in the error.
    assertNull(result.getResponse());
    assertEquals(404, result.getError().code);
    assertEquals("not here", result.getError().errorBody);
  }

  @Test
  public void failuresGiveMinus998() throws Exception {
    MockWebServer plain = new MockWebServer();
    plain.start();
    // allowHttp was not set, so the error's cause is IllegalStateException. A request count of
    // zero shows the request was refused before any connection.
    HttpResult notAllowed = HttpClient.execute(new HttpRequest("GET", plain.url("/").toString(), null, null));
    assertEquals(-998, notAllowed.getError().code);
    assertTrue(notAllowed.getError().getCause() instanceof IllegalStateException);
    assertEquals(0, plain.getRequestCount());
    plain.shutdown();

    // An ftp URL gives an IllegalArgumentException cause with the same code.
    HttpResult noHost = HttpClient.execute(new HttpRequest("GET", "ftp://localhost/file", null, null));
    assertEquals(-998, noHost.getError().code);
    assertTrue(noHost.getError().getCause() instanceof IllegalArgumentException);

    // The URL is taken before the shutdown, so the port it names is closed and the connection is
    // refused.
    String closed = url("/");
    server.shutdown();
    HttpResult refused = HttpClient.execute(new HttpRequest("GET", closed, null, null));
    assertFalse(refused.isSuccess());
    assertEquals(-998, refused.getError().code);
    assertTrue(refused.getError().getCause() instanceof ConnectException);
  }

  @Test
  public void plainHttpWhenAllowedSendsTheMethod() throws Exception {
    MockWebServer plain = new MockWebServer();
    plain.enqueue(new MockResponse().setBody("deleted"));
    plain.start();
    HttpRequest request = new HttpRequest("DELETE", plain.url("/item/1").toString(), null, null);
    // Without this the plain-http request would fail as in the test above.
    request.setAllowHttp(true);

    HttpResult result = HttpClient.execute(request);

    assertEquals("deleted", result.getResponse());
    // The method string is passed through unchanged, here DELETE.
    assertEquals("DELETE", plain.takeRequest().getMethod());
    plain.shutdown();
  }

  @Test
  public void httpTaskHandsTheResultToTheCallbackOnTheMainThread() throws Exception {
    server.enqueue(new MockResponse().setBody("done"));
    // AtomicReference carries the values from the callback's thread to the test thread.
    AtomicReference<HttpResult> received = new AtomicReference<>();
    AtomicReference<Thread> thread = new AtomicReference<>();
    HttpTask task = new HttpTask(result -> {
      received.set(result);
      thread.set(Thread.currentThread());
    });

    task.execute(new HttpRequest("GET", url("/task"), null, null));
    task.get();
    // get only waits for the background work. The callback is posted to the main looper, so it
    // runs only when Robolectric idles it.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("done", received.get().getResponse());
    // The callback must run on the main looper's thread, not the worker's.
    assertEquals(Looper.getMainLooper().getThread(), thread.get());
  }
}
