/*
 * Subclasses supply loadData and the loading-indicator hooks. Starting a load cancels the previous
 * task, so a stale result goes to onCancelled instead of onDataLoaded, and every task is cancelled
 * when the fragment is destroyed.
 */
package app.browse;

import android.os.AsyncTask;

/**
 * A list fragment whose data is loaded off the main thread. startLoading shows the delayed
 * progress, runs loadData on a worker and hands the result to onDataLoaded on the main thread.
 * It loads only while active, that is after the storage permission was granted.
 */
public abstract class AsyncListFragment<T> extends ContextFragment {
    /**
     * The task started last; onCancelled compares against it to tell a replaced task from the
     * current one.
     */
    private LoadTask loadTask;

    public abstract void showDelayedLoading(int position);

    public abstract void hideLoading();

    public abstract void onDataLoaded(T data);

    /**
     * Runs on a worker thread.
     */
    protected abstract T loadData();

    public void setPermissionGranted(boolean granted) {
        setActive(granted);
    }

    public void startLoading(int position) {
        if (loadTask != null) {
            // cancel(false) lets a running loadData finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so that result is dropped.
            loadTask.cancel(false);
        }
        showDelayedLoading(position);
        loadTask = new LoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(false);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, T> {
        @Override
        protected T doInBackground(Void... params) {
            return loadData();
        }

        @Override
        protected void onPostExecute(T data) {
            // No view means the fragment's view was destroyed, so the result is discarded.
            if (getView() != null) {
                onDataLoaded(data);
            }
        }

        @Override
        protected void onCancelled(T data) {
            // A task cancelled because a newer one started must not hide the indicator the newer
            // task showed; only the current task's cancellation, as from onDestroy, hides it.
            if (loadTask == this) {
                hideLoading();
            }
        }
    }
}
