// Stand-in for the com.sum.library utility classes (not served by any registry): only the members this app calls.
package com.sum.library.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 以 key 区分的事件总线。默认只收到订阅之后发出的事件；with(key, type, true) 订阅时
 * 也会收到最近一次发出的值（粘性）。removeKey 丢弃该 key 的通道与最近的值。
 */
public class LiveDataEventBus {

    private static final Map<String, Channel> sChannels = new HashMap<>();

    public static MutableLiveData with(String key) {
        return with(key, Object.class, false);
    }

    public static <T> MutableLiveData<T> with(String key, Class<T> type) {
        return with(key, type, false);
    }

    public static <T> MutableLiveData<T> with(String key, Class<T> type, boolean sticky) {
        return new Entry<>(channel(key), sticky);
    }

    public static void removeKey(String key) {
        synchronized (sChannels) {
            sChannels.remove(key);
        }
    }

    private static Channel channel(String key) {
        synchronized (sChannels) {
            Channel channel = sChannels.get(key);
            if (channel == null) {
                channel = new Channel();
                sChannels.put(key, channel);
            }
            return channel;
        }
    }

    /** 一个 key 的共享数据，记录发出的次数以区分订阅前后的值。 */
    private static class Channel extends MutableLiveData<Object> {
        int version = 0;

        @Override
        public void setValue(Object value) {
            version++;
            super.setValue(value);
        }
    }

    /** with() 返回的视图：读写都转到 Channel，订阅时按是否粘性包装观察者。 */
    private static class Entry<T> extends MutableLiveData<T> {
        private final Channel mChannel;
        private final boolean mSticky;

        Entry(Channel channel, boolean sticky) {
            mChannel = channel;
            mSticky = sticky;
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            mChannel.observe(owner, wrap(observer));
        }

        @Override
        public void observeForever(@NonNull Observer<? super T> observer) {
            mChannel.observeForever(wrap(observer));
        }

        @Override
        public void postValue(T value) {
            mChannel.postValue(value);
        }

        @Override
        public void setValue(T value) {
            mChannel.setValue(value);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T getValue() {
            return (T) mChannel.getValue();
        }

        @SuppressWarnings("unchecked")
        private Observer<Object> wrap(Observer<? super T> observer) {
            final int startVersion = mChannel.version;
            return value -> {
                if (mSticky || mChannel.version > startVersion) {
                    observer.onChanged((T) value);
                }
            };
        }
    }
}
