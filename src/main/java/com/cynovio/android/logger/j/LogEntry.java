/*
 * Holds a fingerprint of a log's type, level and body as an MD5 digest string, plus its creation
 * time; DuplicateLogFilter stores these, uses equals to find repeats and the time comparison to
 * keep them ordered.
 */
package com.cynovio.android.logger.j;

import androidx.annotation.NonNull;

import com.cynovio.android.digest.Hasher;
import com.cynovio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;

class LogEntry implements Comparable {

    @NonNull
    private final String hashMd5;

    private final long createTime;

    LogEntry(@NonNull String logType, @NonNull LogLevel logLevel, @NonNull String body, long createTime) throws NoSuchAlgorithmException {
        // The level enters the string through its toString form; the creation time is left out, so
        // identical content at different times yields the same hash.
        String target = logType + logLevel + body;
        hashMd5 = Hasher.createMd5().hash(target).toString();
        this.createTime = createTime;
    }

    @NonNull
    private String getHashMd5() {
        return hashMd5;
    }

    public int compareByCreateTime(@NonNull LogEntry another) {
        if (this.createTime < another.getCreateTime()) {
            return -1;
        } else if (this.createTime > another.getCreateTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    long getCreateTime() {
        return createTime;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Only LogEntry arguments are accepted; any other type makes the cast throw
        // ClassCastException.
        return compareByCreateTime((LogEntry) another);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        Class<?> objClass = obj.getClass();
        if (LogEntry.class != objClass) {
            return false;
        } else if (this == obj) {
            return true;
        }

        LogEntry another = (LogEntry) obj;
        // Equality compares only the content hash, so entries with the same type, level and body
        // are equal regardless of creation time.
        return hashMd5.equals(another.getHashMd5());
    }

    @Override
    public int hashCode() {
        int result = 31 + hashMd5.hashCode();
        return 31 * result + Long.valueOf(createTime).hashCode();
    }

    @Override
    public String toString() {
        final String NEXT_LINE = "\n\t";
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(NEXT_LINE).append("hashMd5= ").append(hashMd5);
        sb.append(NEXT_LINE).append("createTime= ").append(createTime);
        sb.append("\n}");
        return sb.toString();
    }

}
