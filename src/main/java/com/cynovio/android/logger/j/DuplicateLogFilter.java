/*
 * Drops a log when one with the same type, level and body was already accepted within the expiry
 * window. Each filter call prunes expired entries from the front of a list kept sorted by creation
 * time, fingerprints the log as a LogEntry, rejects it if an equal entry remains, and otherwise
 * appends it, evicting the oldest entry when the list is full. The list is state kept across calls
 * on one instance.
 */
package com.cynovio.android.logger.j;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 중복된 로그를 필터링하는 객체
 */
public class DuplicateLogFilter extends LogSendResult {

    private final int maxSize;

    private long expireTime;

    private final List<LogEntry> logs = new ArrayList<>();

    DuplicateLogFilter(int maxSize, long expireTime, boolean enabled) {
        super("DuplicateLogFilter", enabled);
        this.maxSize = maxSize;
        this.expireTime = expireTime;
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

        String logType = logData.getLogType();
        LogLevel logLevel = logData.getLogLevel();
        String body = logData.getBody();
        long createTime = logData.getCreateTime();

        // Logs missing any of these fields, or with a zero creation time, always pass and are
        // never remembered.
        if (logType == null || logLevel == null || body == null || createTime == 0) {
            return 0;
        }

        long now = System.currentTimeMillis();

        // 유효시간이 지난 로그 제거
        Iterator<LogEntry> iterator = logs.iterator();
        // The list is sorted oldest first, so pruning can stop at the first unexpired entry; e.g.
        // with a window of 2000 and now at 10000, entries created before 8000 are removed.
        while (iterator.hasNext()) {
            LogEntry logEntry = iterator.next();
            if (logEntry.getCreateTime() < now - expireTime) {
                iterator.remove();
            } else {
                break;
            }
        }

        LogEntry logEntry;
        try {
            logEntry = new LogEntry(logType, logLevel, body, createTime);
        } catch (NoSuchAlgorithmException e) {
            // 필터링하지 않음
            return 0;
        }

        // contains goes through LogEntry.equals, which matches on the content hash alone, so a
        // repeat with a different timestamp still counts; a rejected repeat is not stored and does
        // not extend the window.
        if (logs.contains(logEntry)) {
            // 필터링
            return 1;
        }

        // 최대 크기를 넘었다면, List 의 가장 오래된 로그 삭제
        if (logs.size() >= maxSize) {
            logs.remove(0);
        }

        logs.add(logEntry);

        Collections.sort(logs, new Comparator<LogEntry>() {
            @Override
            public int compare(LogEntry logEntry1, LogEntry logEntry2) {
                return logEntry1.compareByCreateTime(logEntry2);
            }
        });

        return 0;
    }

    /**
     * 로그를 필터링할 유효 시간을 설정한다.
     *
     * @param expireTime 유효 시간(단위: 밀리초)
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return logs.toString();
    }

    public DuplicateLogFilter(boolean enabled) {
        this(2048, 2000L, enabled);
    }

}
