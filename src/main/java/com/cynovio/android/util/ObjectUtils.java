package com.cynovio.android.util;

import androidx.annotation.Nullable;

public class ObjectUtils {
    /**
     * 두 객체를 비교합니다.
     *
     * @param a 첫번째 객체
     * @param b 두번째 객체
     * @return 두 객체가 같으면 true, 그렇지 않으면 false를 반환합니다.
     */
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        // Two nulls are equal; null never equals a non-null value.
        return a == b || (a != null && a.equals(b));
    }
}
