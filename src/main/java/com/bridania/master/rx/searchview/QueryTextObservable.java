/*
 * Turns a support SearchView's query text into an observable. Each subscriber first gets the
 * current query, then every later text change. Subscribing off the main thread sends an error
 * instead. Each subscription installs its own listener with setOnQueryTextListener, replacing
 * whatever listener the view had, and disposing that subscription sets the view's listener to
 * null.
 */
package com.bridania.master.rx.searchview;

import android.os.Looper;
import android.support.v7.widget.SearchView;

import com.bridania.master.rx.ValueObservable;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.disposables.Disposables;

public final class QueryTextObservable extends ValueObservable<CharSequence> {

    private final SearchView searchView;

    @Override
    public final CharSequence produce() {
        return searchView.getQuery();
    }

    public QueryTextObservable(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final boolean subscribeTo(final Observer<? super CharSequence> observer) {
        // The Looper comparison detects a call made off the main thread. Such an observer still
        // gets a disposable before the error, as Rx requires onSubscribe to come first.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(Disposables.empty());
            observer.onError(
                    new IllegalStateException(
                            "Expected to be called on the main thread but was " + Thread.currentThread().getName()));
            return false;
        }

        QueryTextListener listener = new QueryTextListener(searchView, observer);
        observer.onSubscribe(listener);
        // The listener is installed after onSubscribe, and ValueObservable emits the current query
        // only after this returns true.
        searchView.setOnQueryTextListener(listener);
        return true;
    }

    final class QueryTextListener extends MainThreadDisposable implements SearchView.OnQueryTextListener {
        private final SearchView searchView;
        private final Observer<? super CharSequence> observer;

        QueryTextListener(SearchView searchView, Observer<? super CharSequence> observer) {
            this.searchView = searchView;
            this.observer = observer;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Once disposed, changes are no longer forwarded and false is returned, so the view
            // treats them as unhandled.
            if (!isDisposed()) {
                observer.onNext(newText);
                return true;
            }
            return false;
        }

        @Override
        protected void onDispose() {
            // MainThreadDisposable runs onDispose on the main thread, so the listener is always
            // cleared there.
            searchView.setOnQueryTextListener(null);
        }
    }
}
