package com.quabelix.util;

/** Helpers for arrays and collections. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Returns a new array holding the elements of the first array followed by those of the
     * second one; a null array counts as empty.
     */
    public static String[] addToArray(String[] array, String[] added) {
        String[] first = array == null ? new String[0] : array;
        String[] second = added == null ? new String[0] : added;
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
