package unnamed;

import android.widget.AbsListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the ImageLoader while the list scrolls and resumes it when idle. Every event is also
 * passed to the optional delegate.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

  private final boolean loadOnTouchScroll;
  private final boolean loadOnFling;

  private ImageLoader callback;
  private final AbsListView.OnScrollListener delegate;

  /**
   * @param callback           callback nhận sự kiện cuộn
   * @param loadOnTouchScroll  xử lý khi người dùng touch và scroll
   * @param loadOnFling        xử lý khi người dùng bỏ tay ra sau khi scroll
   *                           (VD: khi fling)
   */
  public LoadMoreScrollListener(ImageLoader callback,
      boolean loadOnTouchScroll, boolean loadOnFling) {
    this(callback, loadOnTouchScroll, loadOnFling, null);
  }

  /**
   * @param callback           callback nhận sự kiện cuộn
   * @param loadOnTouchScroll  xử lý khi người dùng touch và scroll
   * @param loadOnFling        xử lý khi người dùng bỏ tay ra sau khi scroll
   *                           (VD: khi fling)
   * @param delegate           delegate sự kiện cho instance khác có thể sử dụng
   */
  public LoadMoreScrollListener(ImageLoader callback,
      boolean loadOnTouchScroll, boolean loadOnFling,
      AbsListView.OnScrollListener delegate) {
    this.callback = callback;
    this.loadOnTouchScroll = loadOnTouchScroll;
    this.loadOnFling = loadOnFling;
    this.delegate = delegate;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    if (delegate != null) {
      delegate.onScroll(view, firstVisibleItem, visibleItemCount,
          totalItemCount);
    }

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    switch (scrollState) {
      case SCROLL_STATE_IDLE:
        // Idle always resumes, whatever the flags are, so any earlier pause is undone.
        callback.resume();
        break;
      case SCROLL_STATE_TOUCH_SCROLL:
        // With the flag off, loading keeps running during touch scrolling.
        if (loadOnTouchScroll)
          callback.pause();
        break;
      case SCROLL_STATE_FLING:
        if (loadOnFling)
          callback.pause();
        break;
      default:
        break;
    }

    // The delegate is called after the loader has been paused or resumed.
    if (delegate != null) {
      delegate.onScrollStateChanged(view, scrollState);
    }

  }
}
