/*
 * Keeps up to a fixed number of reusable objects in an array used as a stack. release pushes an
 * instance onto the top, and acquire pops the most recently released one or returns null when the
 * pool is empty. Both methods run under one private lock, so the array and the count stay
 * consistent across threads.
 */
package unnamed;

import android.support.v4.util.Pools;

/**
 * 有界对象池。
 * @param <T> 池中对象类型
 */
public class BoundedObjectPool<T> implements Pools.Pool<T> {

    private final Object[] items;

    private final Object lock = new Object();

    /**
     * Count of pooled objects. Slots 0 to size-1 hold them, and every slot at or above size is
     * null.
     */
    private int size;

    /**
     * @param maxPoolSize 池中支持的最大对象数
     */
    public BoundedObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[maxPoolSize];
    }

    /**
     * Compares by identity rather than equals, so two equal but distinct objects can both be
     * pooled. The scan costs time in proportion to size.
     */
    private boolean contains(T item) {
        boolean isContain = false;
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * 从池中获取对象，如果池中为空则返回null。
     * @return 池中的对象
     */
    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
        T res = null;
        synchronized (lock) {
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                res = (T) items[lastPooledIndex];
                // Clearing the slot drops the pool's reference, so an object handed out is held
                // only by its caller.
                items[lastPooledIndex] = null;
                size--;
            }
        }
        return res;
    }

    /**
     * 释放对象到对象池中，如果对象已在池中或对象池已满，则不进行任何操作
     * @param instance 需要释放的对象
     * @return 释放是否成功
     */
    @Override
    public boolean release(T instance) {
        boolean res = false;
        synchronized (lock) {
            if (!contains(instance)) {
                if (size < items.length) {
                    items[size] = instance;
                    size++;
                    res = true;
                }
            }
        }
        return res;
    }

}
