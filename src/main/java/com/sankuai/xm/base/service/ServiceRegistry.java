package com.sankuai.xm.base.service;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.util.CollectionUtils;

/**
 * 服务注册者
 */
public interface ServiceRegistry {

    @NonNull
    <T> NotifyRequest<T> notifier(@NonNull Class<T> name);

    @NonNull
    <T> NotifyRequest<T> notifier(@NonNull String name);

    @NonNull
    <T> ListenerRequest<T> listener(@NonNull Class<T> name);

    @NonNull
    <T> ListenerRequest<T> listener(String name);

    /**
     * The listeners registered under the type's name, to notify with forEach.
     */
    @NonNull
    default <T> ListenerRequest<T> getNotifier(@NonNull Class<T> name) {
        return listener(name);
    }

    @NonNull
    <T> ListenerSet<T> getListeners(@NonNull Class<T> name);

    interface Listener<T> {

        void subscribe(CollectionUtils.Visitor<T> callback);

        /**
         * Visits every registered value, as subscribe does.
         */
        default void forEach(CollectionUtils.Visitor<T> visitor) {
            subscribe(visitor);
        }
    }

    /**
     * 基于接口的触发
     * 参数对数据列表的筛选
     * 生命周期关联的自动销毁
     * 粘性数据发放
     */
    interface NotifyRequest<T> extends Notifier<T> {

        @CheckResult
        NotifyRequest<T> withContext(Context context);

        /**
         * Each call adds one filter; published values are then stored per filter instead of
         * unfiltered.
         */
        @CheckResult
        NotifyRequest<T> filter(short filter);

        @CheckResult
        NotifyRequest<T> sticky();
    }

    interface ListenerRequest<T> extends Listener<T> {

        @CheckResult
        ListenerRequest<T> filter(short... filter);

        /**
         * once makes dispatch use the store's visitOnce and ignore any filters.
         */
        @CheckResult
        ListenerRequest<T> once();
    }

    interface Notifier<T> {

        /**
         * publish stores the value in the channel's store; with a context it is removed when that
         * context is destroyed.
         */
        void publish(T value);

        /**
         * broadcast passes the value to the store's broadcast path instead of adding it.
         */
        void broadcast(T value);

        /**
         * Registers a listener value, as publish does.
         */
        default void register(T value) {
            publish(value);
        }
    }

    /**
     * The registered values of a name, to add and remove directly.
     */
    interface ListenerSet<T> {
        void add(T value);

        void remove(T value);
    }
}
