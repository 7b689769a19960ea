package com.cynovio.android.logger.j;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 지정된 로그 타입으로 로그를 필터링하는 객체
 */
public class LogTypeFilter extends LogSendResult {

    /**
     * Copy-on-write lets filter iterate while setTypes changes the set. Duplicate types collapse.
     */
    private final Set<String> types = new CopyOnWriteArraySet<>();

    /**
     * 로그 타입 필터 생성자
     *
     * @param name  로그 필터 이름
     * @param types 필터링 할 로그 타입 배열
     */
    public LogTypeFilter(@NonNull String name, @Nullable List<String> types, boolean used) {
        super(name, used);
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * 로그를 필터링한다.
     * 필터 조건으로 필터링할 경우 1을 반환한다.
     *
     * @param logData {@link LogData}
     * @return 1: 필터링, 0: 필터링 하지 않음
     */
    @Override
    public int filter(@NonNull LogData logData) {
        if (!isEnabled()) {
            return 0;
        }

        for (String filteredType : types) {
            // A log with a null type never matches.
            if (filteredType.equals(logData.getLogType())) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 로그 타입 필터를 새로운 타입으로 설정한다.
     *
     * @param types 로그 타입 종류
     */
    public void setTypes(@Nullable List<String> types) {
        // A null or empty list leaves a filter that drops nothing.
        if (!this.types.isEmpty()) {
            this.types.clear();
        }

        if (types != null) {
            this.types.addAll(types);
        }
    }

    LogTypeFilter(@NonNull String name, @Nullable String type, boolean used) {
        // A null type gives an empty set.
        this(name, type != null ? Collections.singletonList(type) : null, used);
    }

    public LogTypeFilter(boolean used) {
        // The cast selects this overload, since a bare null would be ambiguous with the List
        // constructor.
        this("LogTypeFilter", (String) null, used);
    }
}
