package com.bridania.master.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class ValueObservable<T> extends Observable<T> {

    // Emits the current value right after the listener has been subscribed
    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        // The listener is attached before the current value is emitted, so the subscriber sees the
        // present value first and then every change. A subscription that failed gets no value.
        if (subscribeTo(observer)) {
            observer.onNext(produce());
        }
    }

    public abstract T produce();

    /**
     * Returns false when the observer could not be subscribed and has been sent an error instead.
     */
    public abstract boolean subscribeTo(Observer<? super T> observer);
}
