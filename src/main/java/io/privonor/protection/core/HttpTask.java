package io.privonor.protection.core;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Runs a single request off the main thread and hands the result to the callback.
 */
public class HttpTask extends AsyncTask {
  private final ResultCallback callback;

  public HttpTask(ResultCallback callback) {
    this.callback = callback;
  }


  @Override
  protected Object doInBackground(Object[] objects) {
    // Only the first argument is sent. The array must be non-empty and hold HttpRequest elements.
    HttpRequest request = (HttpRequest) objects[0];
    try {
      return HttpClient.execute(request);
    } catch (IOException e) {
      // Uses the same -998 code as the other non-HTTP failures.
      return new HttpResult(-998, null,
              new HttpStatusException(e.getMessage(), -998));
    }
  }

  /**
   * <p>Runs on the UI thread after {@link #doInBackground}. The
   * specified result is the value returned by {@link #doInBackground}.</p>
   * <p>
   * <p>This method won't be invoked if the task was cancelled.</p>
   *
   * @param o The result of the operation computed by {@link #doInBackground}.
   * @see #onPreExecute
   * @see #doInBackground
   * @see #onCancelled(Object)
   */
  @Override
  protected void onPostExecute(Object o) {
    HttpResult r = (HttpResult) o;
    // A null callback is allowed, and the result is then discarded.
    if(callback != null){
      callback.onResult(r);
    }
  }
}
