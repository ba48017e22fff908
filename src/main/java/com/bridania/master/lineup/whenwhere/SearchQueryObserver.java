package com.bridania.master.lineup.whenwhere;

import com.bridania.master.model.Event;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Runs a search of the fragment's events for each query typed in its search bar and shows the
 * result in its list.
 */
final class SearchQueryObserver implements Observer<String> {

    private final TourWhenFragment fragment;
    private final List<Event> events;

    SearchQueryObserver(TourWhenFragment fragment, List<Event> events) {
        this.fragment = fragment;
        this.events = events;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String query) {
        new TourWhenFragment.SearchTask(new TourWhenResultListener(fragment), query, events).execute();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
