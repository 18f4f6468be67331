package com.nordemex.mobile.isai.appbabyschool.network;

import rx.Subscriber;

/**
 * Rx subscriber for fire-and-forget requests: the result, errors and completion are all ignored.
 */
public class SlientSubscriber<T> extends Subscriber<T> {

    public SlientSubscriber() {
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Errors are dropped here, so a failed request of this kind leaves no trace.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
