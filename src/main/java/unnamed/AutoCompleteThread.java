/*
 * Runs address searches on a background thread and hands each result to a listener on the main
 * thread. Callers push queries with enqueue; the loop in run polls every 50 ms, searches only the
 * newest pending query and drops the older ones, then posts the result through a Handler bound to
 * the main looper, which delivers it in handleMessage. start sets running before the thread
 * begins, and stopSearch clears it and interrupts the sleep so the loop can end.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Stack;

public class AutoCompleteThread
  extends Thread
  implements Handler.Callback
{
  private static final int WHAT_SEARCH = 0;
  private ResultCallback2<SearchResult> resultListener;
  private AddressSearcher searcher;
  private Handler handler;
  private boolean running = false;
  private Stack<String> pending;
  
  public AutoCompleteThread(AddressSearcher searcher, ResultCallback2<SearchResult> resultListener)
  {
    this.searcher = searcher;
    this.resultListener = resultListener;
    this.pending = new Stack<>();
    // Binding to the main looper makes onResult run on the UI thread, whatever thread posts the
    // message.
    this.handler = new Handler(Looper.getMainLooper(), this);
  }
  
  @Override
  public boolean handleMessage(Message message)
  {
    this.resultListener.onResult((SearchResult)message.obj);
    // Returning false also lets the Handler's own handleMessage run, which does nothing for a
    // plain Handler.
    return false;
  }
  
  public boolean isRunning()
  {
    return this.running;
  }
  
  @Override
  public void run()
  {
    while (this.running) {
      try
      {
        if (!this.pending.isEmpty())
        {
          // only the most recent query is searched
          String query = this.pending.pop();
          this.pending.clear();
          SearchResult result = this.searcher.buildRequest(query);
          // A null search result becomes an empty OK result, so the listener still gets an answer
          // tagged with its query.
          if (result == null)
          {
            result = new SearchResult();
            result.status = GeocodingStatus.OK;
          }
          result.query = query;
          this.handler.obtainMessage(0, result).sendToTarget();
        }
        Thread.sleep(50L);
      }
      catch (Exception e) {}
    }
    this.running = false;
    LogHelper.logDebug("AutoCompleteHandle kết thúc tìm kiếm");
  }
  
  @Override
  public synchronized void start()
  {
    // running is set before the thread starts, so the loop condition is already true on its first
    // check.
    this.running = true;
    super.start();
  }
  
  public void stopSearch()
  {
    this.running = false;
    try
    {
      if (getState() != Thread.State.NEW) {
        interrupt();
      }
    }
    catch (Exception e) {}
  }
  
  synchronized void enqueue(String query)
  {
    this.searcher.reset();
    this.pending.push(query);
  }
}
