package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 결제 API 에서 발생한 에러입니다.
 */
public class MobillException extends Exception {
    /**
     * Kept fixed so that serialized instances still load after the class changes.
     */
    private static final long serialVersionUID = 3909623645210498193L;

    private final @NonNull ResultStatus mResult;

    /**
     * {@link MobillException} 을 생성합니다.
     *
     * @param result 결과 상태
     */
    public MobillException(@NonNull ResultStatus result) {
        // The message reads "code:message". A null message gives text such as "1001:null". The
        // cause comes from the result status.
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * {@link MobillException} 을 생성합니다.
     *
     * @param code 결과 코드
     * @param message 결과 메시지
     */
    MobillException(int code, @Nullable String message) {
        // Package-private, so outside callers must build a ResultStatus and use the public
        // constructor.
        this(new ResultStatus(code, message, null));
    }

    /**
     * {@link MobillException} 을 생성합니다.
     *
     * @param code 결과 코드
     * @param message 결과 메시지
     * @param cause 원인
     */
    MobillException(int code, @Nullable String message, @Nullable Throwable cause) {
        this(new ResultStatus(code, message, cause));
    }

    /**
     * 결과 상태를 반환합니다.
     *
     * @return 결과 상태
     */
    public @NonNull ResultStatus getResult() {
        return mResult;
    }
}
