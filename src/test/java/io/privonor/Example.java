/*
 * Runs the library's example from end to end. An app serves as the EventSource, and a failed parse
 * gives a wrapped exception, which becomes an event with two breadcrumbs and a message. That JSON
 * is printed and then posted to a local HTTP server, whose answer reaches a callback. The server
 * must be started before the post and stopped only after the callback has run.
 */
package io.privonor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import io.privonor.core.net.Breadcrumb;
import io.privonor.core.net.EventPayload;
import io.privonor.core.net.EventSource;
import io.privonor.core.net.Level;
import io.privonor.core.net.MessageInfo;
import io.privonor.protection.core.HttpRequest;
import io.privonor.protection.core.HttpTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, run by {@code mvn -q test -Dtest=Example}: an app reports a caught
 * exception as an event and posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  static class App implements EventSource {
    @Override public String getLogger() { return "checkout"; }
    @Override public Boolean getRooted() { return false; }
    @Override public String getUserId() { return "user-42"; }
  }

  /**
   * A non-numeric count makes parseInt throw, and the rethrow keeps that as the cause, so the
   * event carries a chain of two throwables.
   */
  static int readBasket(String count) {
    try {
      return Integer.parseInt(count);
    } catch (NumberFormatException e) {
      throw new IllegalStateException("could not read the basket", e);
    }
  }

  @Test
  public void reportAnError() throws Exception {
    // Stands in for the app's backend: it answers with the number of bytes it received.
    HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The handler replies with the size of the received body, so the printed result shows how many
    // bytes arrived.
    backend.createContext("/events", exchange -> {
      byte[] answer = String.valueOf(exchange.getRequestBody().readAllBytes().length).getBytes();
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    backend.start();

    Throwable error = null;
    try {
      readBasket("12x");
    } catch (IllegalStateException e) {
      error = e;
    }
    String json = new EventPayload(new App(), Level.ERROR,
        Arrays.asList(new Breadcrumb("opened basket"), new Breadcrumb("pressed pay")),
        new MessageInfo("checkout failed"), error).toJson().toString(2);
    System.out.println(json);

    // Port 0 let the system pick a free port, so the real one is read back here.
    String url = "http://127.0.0.1:" + backend.getAddress().getPort() + "/events";
    HttpRequest request = new HttpRequest("POST", url, null, null, json);
    // The URL is plain http, which the client refuses unless this is set.
    request.setAllowHttp(true);
    HttpTask task = new HttpTask(result -> System.out.println(result));
    task.execute(request);
    // get waits for the background request, and idling the main looper then runs the callback that
    // was posted there.
    task.get();
    shadowOf(Looper.getMainLooper()).idle();
    backend.stop(0);
  }
}
