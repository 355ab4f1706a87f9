package app.image.watermark;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 监听器注册与通知辅助类。
 *
 * <h3>主要能力</h3>
 * <ul>
 *   <li><b>注册/注销</b>：支持全局监听列表、按业务标识（key）分组的监听列表，以及按 Context 统一注销。</li>
 *   <li><b>继承支持</b>：反射调用时沿父类链查找方法。</li>
 *   <li><b>统一通知</b>：可通知全部全局监听器，或某个 key 下的监听器。</li>
 * </ul>
 *
 * @param <T> 监听器类型
 */
public class ListenerRegistry<T> {
    /**
     * 全局监听器列表。
     */
    public List<T> listeners = new ArrayList<>();

    /**
     * 按业务 key 进行分组的监听器列表。
     */
    public Map<Object, List<T>> listenersByKey = new ConcurrentHashMap<>();



    /**
     * 记录某个监听器注册到了哪些 key，以便可以快速反向清理。
     */
    public Map<T, List<Object>> keysByListener = new ConcurrentHashMap<>();

    /**
     * 按 Context 维度记录注册的监听器列表，可通过 {@link #unregisterContext(Context)} 统一注销。
     */
    public Map<Context, List<T>> listenersByContext = new ConcurrentHashMap<>();

    /**
     * 判断一个引用是否仍然存活（未被 GC）。
     *
     * @param ref 弱引用/软引用
     * @return true 表示对象仍然可达
     */
    public static boolean isReferenceAlive(Reference<?> ref) {
        return ref != null && ref.get() != null;
    }

    /**
     * 在给定列表上通过反射回调目标方法。
     * <p>实现细节：
     * - 遍历时自动移除列表中的空元素；
     * - 采用父类递归方式查找方法，从而能调用到继承自基类的回调；
     * - 使用 {@code Exception} 兜底，避免单个监听器异常影响整体流程。</p>
     *
     * @param listeners 监听器列表
     * @param method    约定好的回调方法签名
     * @param params    回调参数（可变）
     */
    private void invokeAll(List<T> listeners, Method method, Object... params) {
        // Null entries are removed before notifying, so the list passed in is modified in place;
        // listeners are called on a copy, so a callback may register or unregister.
        List<T> snapshot;
        synchronized (this) {
            Iterator<T> it = listeners.iterator();
            while (it.hasNext()) {
                // 空元素直接移除
                if (it.next() == null) {
                    it.remove();
                }
            }
            snapshot = new ArrayList<>(listeners);
        }
        for (T l : snapshot) {
            // Lookup starts from the runtime class, so a method with the same name and parameter
            // types declared by the listener or an ancestor is called even without an interface.
            invokeRecursive(l, l.getClass(), method, params);
        }
    }

    /**
     * 递归沿类继承链查找并调用方法。
     *
     * @param target 目标监听器实例
     * @param clazz  当前递归到的类类型
     * @param method 约定回调方法（以其签名作为依据）
     * @param params 回调参数列表
     */
    private void invokeRecursive(Object target, Class<?> clazz, Method method, Object... params) {
        try {
            if (clazz == Object.class) return; // 已到顶层，停止递归
            // A lookup or access failure moves the search to the superclass; an exception thrown
            // by the listener's own method ends the search. The search stops at Object without
            // calling.
            clazz.getDeclaredMethod(method.getName(), method.getParameterTypes()).invoke(target, params);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // 当前类中找不到则向上递归父类查找
            invokeRecursive(target, clazz.getSuperclass(), method, params);
        }
    }

    /**
     * 全局监听器列表是否为空。
     *
     * @return true 表示空
     */
    private boolean hasNoListeners() {
        return listeners.isEmpty();
    }

    /**
     * 注册一个全局监听器。若已存在（同一对象实例）则忽略。
     * <p>注意：请自行确保在对应生命周期结束时调用 {@link #unregister(Object)}。</p>
     *
     * @param listener 需要注册的监听器
     */
    public synchronized void register(T listener) {
        // Identity comparison, not equals, decides duplicates.
        if (contains(listeners, listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 按业务 key 注册监听器。
     *
     * <p>特性：</p>
     * <ul>
     *   <li>相同对象在同一个 key 下不会重复添加。</li>
     * </ul>
     *
     * @param key      业务标识
     * @param listener 监听器
     */
    public synchronized void registerForKey(Object key, T listener) {
        // The check-then-put is guarded by the instance lock; registerForKey does not record
        // keysByListener or listenersByContext, so unregisterContext only cleans entries added to
        // those maps directly.
        List<T> listeners = listenersByKey.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersByKey.put(key, listeners);
        }

        addListener(listeners, listener);

    }

    /**
     * 将监听器添加到目标列表。若对象已存在则忽略。
     *
     * @param targetListeners 目标列表（可能是全部、也可能是某个 key 下的分组列表）
     * @param listener        监听器实例
     */
    public synchronized void addListener(List<T> targetListeners, T listener) {
        boolean c = contains(targetListeners, listener);
        if (!c) {
            targetListeners.add(listener);
        }
    }

    /**
     * 判断目标列表中是否已经包含指定监听器实例。
     * <p>遍历过程中会顺带移除空元素。</p>
     *
     * @param listeners 列表
     * @param target    目标监听器
     * @return true 表示已包含
     */
    public boolean contains(List listeners, T target) {
        // Removes null entries while searching, so a lookup can shrink the list.
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj == null) {
                it.remove();
            } else if (target == obj) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清空全部监听器以及所有按 key 的分组。
     */
    public void clear() {
        // keysByListener and listenersByContext are left untouched here.
        listeners.clear();
        listenersByKey.clear();
    }

    /**
     * 移除某个 key 对应的整个监听器组（不影响其它 key 下的监听器）。
     *
     * @param key 业务 key
     */
    public void removeKey(Object key) {
        List<T> listeners = listenersByKey.remove(key);
        if (listeners == null) return;
        listeners.clear();
    }

    /**
     * 移除某个 Context 维度下注册的所有监听器。
     * <p>典型场景：页面 onDestroy 时调用，避免持有页面引用导致泄露。</p>
     *
     * @param context 与监听相关的 Context
     */
    public void unregisterContext(Context context) {
        List<T> tempListeners = listenersByContext.remove(context);
        if (tempListeners != null) {
            Iterator<T> it = tempListeners.iterator();
            while (it.hasNext()) {
                T listener = it.next();
                // Uses equals through List.remove, unlike the identity comparison in
                // removeListener.
                listeners.remove(listener);
                List<?> keys = keysByListener.remove(listener);
                if (keys != null) {
                    for (Object key : keys) {
                        List<T> listeners = listenersByKey.get(key);
                        if (listeners != null) {
                            listeners.remove(listener);
                            if (listeners.isEmpty()) {
                                listenersByKey.remove(key);
                            }
                        } else {
                            // A key with no list is removed anyway so the map holds no stale
                            // entry.
                            listenersByKey.remove(key);
                        }
                    }
                    keys.clear();
                }
            }
            tempListeners.clear();
        }
    }


    /**
     * 通知所有全局监听器。参数变长以适应不同签名的回调方法。
     *
     * @param method 回调方法（需与监听器真实方法签名一致）
     * @param params 回调参数
     */
    public void notifyAll(Method method, Object... params) {
        invokeAll(listeners, method, params);
    }

    /**
     * 通知指定 key 下的监听器组。
     *
     * @param key    业务 key
     * @param method 回调方法
     * @param params 回调参数
     */
    public void notifyByKey(Object key, Method method, Object... params) {
        // Not synchronized: listeners are notified on a copy of the key's list.
        try {
            List<T> listeners = listenersByKey.get(key);
            if (listeners != null) {
                invokeAll(listeners, method, params);
            }
        } catch (Exception e) {
            // 防御性兜底：避免因某些异常（例如并发修改）影响上层流程
        }
    }

    /**
     * 从全局列表中移除指定监听器。
     *
     * @param listener 监听器
     */
    public synchronized void unregister(T listener) {
        removeListener(listeners, listener);
    }

    /**
     * 将指定监听器从某个 key 对应的列表中移除；若列表变为空则移除该 key 条目。
     *
     * @param key      业务 key
     * @param listener 监听器
     */
    public synchronized void unregisterForKey(Object key, T listener) {
        // Keys whose toString is empty are ignored, so a listener registered under such a key
        // cannot be removed here.
        if (key == null || TextUtils.isEmpty(key.toString())) return;
        List<T> listeners = listenersByKey.get(key);
        if (listeners != null) {
            removeListener(listeners, listener);
            if (listeners.isEmpty()) {
                listenersByKey.remove(key);
            }
        }
    }

    /**
     * 从目标列表中移除等于 target 的监听器实例。
     * <p>遍历过程中同时清理空元素。</p>
     *
     * @param listeners 列表
     * @param target    目标监听器
     */
    public synchronized void removeListener(List<T> listeners, T target) {
        try {
            Iterator<T> it = listeners.iterator();
            while (it.hasNext()) {
                T l = it.next();
                if (l == null) {
                    it.remove();
                } else if (target == l) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isNotNull(Object obj) {
        return obj != null;
    }
}
