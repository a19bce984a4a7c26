// Stand-in for the widget library's event bus (com.sobot.widget.livedatabus.SobotLiveEventBus), handing on to androidx LiveData.
package com.sobot.widget.livedatabus;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 分发的事件总线。每个 key 一个 {@link Observable}：
 * post 可在任意线程调用，事件总在主线程依次送达（不像 postValue 那样合并）；
 * observe / observeForever 只收订阅之后发出的事件，observeSticky 还会先收到最近一次的事件。
 */
public final class SobotLiveEventBus {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Observable<Object>> BUS = new HashMap<>();

    private SobotLiveEventBus() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> get(String key, Class<T> type) {
        synchronized (BUS) {
            Observable<Object> observable = BUS.get(key);
            if (observable == null) {
                observable = new Observable<>();
                BUS.put(key, observable);
            }
            return (Observable<T>) observable;
        }
    }

    /**
     * 不指定类型：返回原始类型，调用方可以传任意类型的 Observer
     */
    @SuppressWarnings("rawtypes")
    public static Observable get(String key) {
        return get(key, Object.class);
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static final class Observable<T> {
        private final MutableLiveData<T> liveData = new MutableLiveData<>();
        /** 已发出的事件数，只在主线程读写 */
        private int version = 0;
        /** 调用方的 Observer -> 交给 LiveData 的包装 */
        private final Map<Observer<T>, Observer<T>> wrappers = new HashMap<>();

        public void post(final T value) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    version++;
                    liveData.setValue(value);
                }
            });
        }

        public void observe(@NonNull final LifecycleOwner owner, @NonNull final Observer<T> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    observeWithOwner(owner, observer, false);
                }
            });
        }

        public void observeSticky(@NonNull final LifecycleOwner owner, @NonNull final Observer<T> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    observeWithOwner(owner, observer, true);
                }
            });
        }

        public void observeForever(@NonNull final Observer<T> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (wrappers.containsKey(observer)) {
                        return;
                    }
                    Observer<T> wrapper = wrap(observer, false);
                    wrappers.put(observer, wrapper);
                    liveData.observeForever(wrapper);
                }
            });
        }

        public void removeObserver(@NonNull final Observer<T> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Observer<T> wrapper = wrappers.remove(observer);
                    if (wrapper != null) {
                        liveData.removeObserver(wrapper);
                    }
                }
            });
        }

        private void observeWithOwner(LifecycleOwner owner, final Observer<T> observer, boolean sticky) {
            if (wrappers.containsKey(observer) || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            Observer<T> wrapper = wrap(observer, sticky);
            wrappers.put(observer, wrapper);
            liveData.observe(owner, wrapper);
            // LiveData 在 owner 销毁时自己移除包装，这里同时丢掉对应关系
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        wrappers.remove(observer);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }

        private Observer<T> wrap(final Observer<T> observer, final boolean sticky) {
            final int startVersion = version;
            return new Observer<T>() {
                @Override
                public void onChanged(T t) {
                    if (sticky || version > startVersion) {
                        observer.onChanged(t);
                    }
                }
            };
        }
    }
}
