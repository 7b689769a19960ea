package com.cynovio.android.iap;

/**
 * Maps a billing-server result code (a MobillException's code) to a {@link Result2} code.
 */
class ErrorCodeMapper {

    /**
     * The server-side purchase checks (101 to 106) keep their code. The client's own failures become
     * the code of the same meaning: 1 (request failed) gives 102, 8 (app disabled) gives 101 and 9
     * (internal error) gives 6. Any other code, such as an HTTP status, gives 9999.
     */
    static int toResultCode(int code) {
        switch (code) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                return code;
            // Codes 2 to 7, zero and negative codes are not listed and give 9999.
            case 1:
                return 102;
            case 8:
                return 101;
            case 9:
                return 6;
            default:
                return 9999;
        }
    }
}
