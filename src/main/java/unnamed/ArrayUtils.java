package unnamed;

import java.lang.reflect.Array;

/**
 * Helpers for arrays used as growable lists with a separate size count.
 */
final class ArrayUtils {
    private ArrayUtils() { /* cannot be instantiated */ }

    /**
     * Stores an element at index currentSize, growing the array if it is full.
     * Returns the array that holds the element, which is the given one when it had room.
     */
    public static <T> T[] append(T[] array, int currentSize, T element) {
        assert array.length >= currentSize;

        // Grows only when full; the returned array must replace the caller's reference.
        if (currentSize + 1 > array.length) {
            @SuppressWarnings("unchecked")
            T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(),
                    growCapacity(currentSize));
            System.arraycopy(array, 0, newArray, 0, currentSize);
            array = newArray;
        }
        array[currentSize] = element;
        return array;
    }

    public static int[] appendInt(int[] array, int currentSize, int element) {
        assert array.length >= currentSize;

        if (currentSize + 1 > array.length) {
            int[] newArray = new int[growCapacity(currentSize)];
            System.arraycopy(array, 0, newArray, 0, currentSize);
            array = newArray;
        }
        array[currentSize] = element;
        return array;
    }

    /**
     * Sizes of 4 or less jump to 8, otherwise double, e.g. 8 becomes 16.
     */
    public static int growCapacity(int cnt) {
        return cnt <= 4 ? 8 : cnt * 2;
    }
}
