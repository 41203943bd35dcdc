// Stand-in for the RxLife library, which Maven Central does not serve: binds an Observable to a
// LifecycleOwner, so results arrive on the main thread and the subscription ends at ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class f_2 {

    private f_2() {
    }

    /** Use with Observable.to(...). */
    public static <T> ObservableConverter<T, d_2<T>> c(LifecycleOwner owner) {
        return upstream -> new d_2<>(upstream, owner);
    }
}
