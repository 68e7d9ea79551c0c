/*
 * An RxJava Observer base that gives onComplete an empty default, so subclasses implement only the
 * subscribe, error and next handlers.
 */
package com.ixmevo.managecenter.global;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 基类的 Observer
 * 泛型 拿到数据
 */
public abstract class BaseObserver<T> implements Observer<T> {
    public void onComplete() {
    }

    public abstract void onSubscribe(Disposable d);

    public abstract void onError(Throwable error);

    public abstract void onNext(T result);

}
