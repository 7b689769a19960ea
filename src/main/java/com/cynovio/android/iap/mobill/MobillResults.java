package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * Mobill 작업 결과 정보.
 */
class MobillResults {
    /**
     * 결제 예약 성공
     */
    static final ResultStatus PURCHASE_RESERVE_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Purchase reservation was successful.")
            .build();

    /**
     * 결제 상품 정보 요청 성공
     */
    static final ResultStatus PURCHASE_PRODUCT_QUERY_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Product details query was successful.")
            .build();

    /**
     * 결제 검증 성공
     */
    static final ResultStatus PURCHASE_VALIDATION_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Purchase verification was successful.")
            .build();

    /**
     * 소비성인앱 구매내역 요청 성공
     */
    static final ResultStatus PURCHASE_CONSUMABLE_PRODUCT_QUERY_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Consumable purchases query was successful.")
            .build();

    /**
     * 비소비성인앱 구매내역 요청 성공
     */
    static final ResultStatus PURCHASE_NON_CONSUMABLE_PRODUCT_QUERY_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Activated purchases query was successful.")
            .build();

    /**
     * 결제 소비 성공
     */
    static final ResultStatus PURCHASE_CONSUME_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Purchase consumption was successful.")
            .build();

    /**
     * 결제 상태 변경 성공
     */
    static final ResultStatus PURCHASE_STATE_UPDATE_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Purchase status change was successful.")
            .build();

    /**
     * 결제 상태 조회 성공
     */
    static final ResultStatus PURCHASE_STATE_QUERY_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Purchase status query was successful.")
            .build();

    /**
     * 결제 예약 복원 성공
     */
    static final ResultStatus PURCHASE_RESERVE_RESTORE_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Reservation restore was successful.")
            .build();

    /**
     * 결제 작업 오류 - 서비스 비활성화
     */
    static final ResultStatus PURCHASE_ERROR_NO_SERVICE = ResultBuilder.create()
            .setCode(8)
            .setMessage("This app is disabled.")
            .build();

    /**
     * 결제 작업 오류 - 유요하지 않은 패키지 명
     */
    static final ResultStatus PURCHASE_ERROR_INVALID_PACKAGE_NAME = ResultBuilder.create()
            .setCode(9)
            .setMessage("The package name is invalid.")
            .build();

    /**
     * 구독 상태 조회 성공
     */
    static final ResultStatus PURCHASE_SUBSCRIPTION_QUERY_SUCCESS = ResultBuilder.create()
            .setCode(0)
            .setMessage("Subscriptions status query was successful.")
            .build();

    /**
     * 결제 작업 오류
     *
     * @param message 오류 메시지
     * @param cause   오류 원인
     * @return 오류 결과 상태 객체
     */
    static ResultStatus error(@Nullable String message, @Nullable Throwable cause) {
        // Uses code 9, the same code as PURCHASE_ERROR_INVALID_PACKAGE_NAME, so the code alone
        // cannot tell the two apart. Message and cause may both be null.
        return ResultBuilder.create()
                .setCode(9)
                .setMessage(message)
                .setCause(cause)
                .build();
    }

    /**
     * 결제 작업 실패
     *
     * @param message 실패 메시지
     * @param cause   실패 원인
     * @return 실패 결과 상태 객체
     */
    static ResultStatus failure(@Nullable String message, @Nullable Throwable cause) {
        // Code 1 keeps a failure apart from an error (9) and from success (0). Every success
        // constant shares code 0 and differs only by its message.
        return ResultBuilder.create()
                .setCode(1)
                .setMessage(message)
                .setCause(cause)
                .build();
    }

    /**
     * 결과 상태 정보 빌더.
     */
    private static class ResultBuilder {
        /**
         * 결과 코드.
         */
        private int code;
        /**
         * 결과 메시지.
         */
        @Nullable
        private String message;
        /**
         * 오류 정보.
         */
        @Nullable
        private Throwable cause;

        /**
         * Private, so create() is the only entry point.
         */
        private ResultBuilder() {
        }

        /**
         * 결과 코드를 설정한다.
         *
         * @param code 결과 코드
         * @return 빌더 객체
         */
        private ResultBuilder setCode(int code) {
            // If this is never called, the code stays 0, the success value.
            this.code = code;
            return this;
        }

        /**
         * 결과 메시지를 설정한다.
         *
         * @param message 결과 메시지
         * @return 빌더 객체
         */
        private ResultBuilder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        /**
         * 오류 정보를 설정한다.
         *
         * @param cause 오류 정보
         * @return 빌더 객체
         */
        private ResultBuilder setCause(@Nullable Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * 빌더 객체를 생성한다.
         *
         * @return 빌더 객체
         */
        private static ResultBuilder create() {
            return new ResultBuilder();
        }

        /**
         * 빌더 객체를 빌드한다.
         *
         * @return 결과 상태 객체
         */
        private ResultStatus build() {
            // Each call builds a new ResultStatus from the current fields. A cause that was never
            // set stays null.
            return new ResultStatus(code, message, cause);
        }
    }
}
