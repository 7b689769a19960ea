/*
 * Turns a CrashReport into a FATAL-level TransactionCrashLog and hands it to the LoggerApi. It
 * then blocks the reporting thread until the logger confirms delivery or ten seconds pass.
 * onCrashReport tags each send with a fresh UUID transaction ID and waits on a shared lock.
 * onLogSent wakes that waiter only when the sent entry's transaction ID matches the pending one.
 */
package com.cynovio.android.crash;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.Log2;
import com.cynovio.android.session.Session;
import com.cynovio.android.logger.LogEntry2;
import com.cynovio.android.logger.LoggerApi;
import com.cynovio.android.util.StringUtils;

import java.util.Map;
import java.util.UUID;

/**
 * 예외 보고 데이터를 LoggerApi 로 전송한다.
 */
public class CrashLogSender implements CrashReportSender {
    /**
     * Set only for the span of one onCrashReport call and cleared afterwards, so confirmations for
     * earlier or unrelated entries are ignored.
     */
    @Nullable
    private String pendingTransactionId;

    @NonNull
    private final Object lock = new Object();

    @NonNull
    private final LoggerApi logger;
    @NonNull
    private final Session stateProvider;
    @Nullable
    private UserInfo userFieldsProvider;

    /**
     * Crash 보고 전송자.
     *
     * @param logger 전송할 로거
     * @param stateProvider 상태 조회기
     */
    public CrashLogSender(
            @NonNull LoggerApi logger,
            @NonNull Session stateProvider) {
        this.logger = logger;
        this.stateProvider = stateProvider;
    }

    @Override
    public void onCrashReport(@NonNull CrashReport report) {
        String transactionId;

        // The lock is held from sending until wait. A confirmation arriving on another thread
        // therefore blocks in onLogSent until wait releases the lock, so it cannot slip in before
        // the wait starts.
        synchronized (lock) {
            transactionId = UUID.randomUUID().toString();
            pendingTransactionId = transactionId;
            sendCrash(report, transactionId);

            // An interrupt or the timeout ends the wait just as a confirmation does, and the
            // method returns without knowing whether delivery succeeded.
            try {
                // 전송 완료 통지를 최대 10초간 기다린다.
                lock.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            pendingTransactionId = null;
        }
    }

    public void setUserFieldsProvider(@Nullable UserInfo userInfo) {
        this.userFieldsProvider = userInfo;
    }

    @VisibleForTesting
    void sendCrash(@NonNull CrashReport report, @NonNull String transactionId) {
        // When no session is started, or the session ID is empty, the type becomes
        // CRASH_FROM_INACTIVATED_STATE instead of CRASH.
        String sessionId = stateProvider.isStarted() ? stateProvider.getSessionId() : null;
        String type = StringUtils.isNullOrEmpty(sessionId) ? "CRASH_FROM_INACTIVATED_STATE" : "CRASH";

        Map<String, Object> userFields = userFieldsProvider != null ? userFieldsProvider.getUserFields() : null;
        byte[] dump = report.getDump();
        // NO_WRAP keeps the Base64 text on one line. The encoded length is about four thirds of
        // the dump: a 3,000-byte dump gives 4,000 characters.
        String encodedDump = Base64.encodeToString(dump, Base64.NO_WRAP);

        Log2.debug("CynoVioCrashLogger", "Dump data size: " + dump.length + " bytes");
        Log2.debug("CynoVioCrashLogger", "Base64 dump data size: " + encodedDump.length() + " bytes");

        TransactionCrashLog.Builder builder = new TransactionCrashLog.Builder();

        // The session ID goes in through setExtra and the transaction ID through setTransactionId.
        // TransactionCrashLog routes them to the SessionID field and to the entry's transaction
        // ID.
        TransactionCrashLog log = builder
                .setType(type)
                .setMessage(report.getMessage())
                .setCrashStyle(report.getCrashStyle())
                .setSymbolMethod(report.getSymbolMethod())
                .setDump(encodedDump)
                .setExtra(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build();

        logger.sendEntry(log);
    }

    /**
     * 로그 전송 성공 콜백.
     *
     * @param logEntry 로그 엔트리
     */
    public void onLogSent(@NonNull LogEntry2 logEntry) {
        String transactionId = logEntry.getTransactionId();
        if (transactionId == null || !transactionId.equals(pendingTransactionId)) {
            return;
        }

        Log2.info("CynoVioCrashLogger","Crash log transfer was successful.");

        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
