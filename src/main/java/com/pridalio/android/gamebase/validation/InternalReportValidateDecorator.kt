package com.pridalio.android.gamebase.validation

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.validation.ValidateDecorator

/* InternalReportValidateDecorator is implementation of the ValidateDecorator
 * which reports a failure of parameter validation to GamebaseInternalReport */
class InternalReportValidateDecorator(val internalReport: GamebaseInternalReport) : ValidateDecorator() {
    /**
     * The frame at index 1 is reported because index 0 is the method that built the exception, and
     * index 1 is its caller.
     */
    override fun reportException(exception: Exception) {
        // The class name, method name and line number are extracted from one line in the stack trace
        // of the Exception instance and sent to GamebaseInternalReport.
        var methodInfo = "exception.stackTrace[1] is null"

        // A stack trace with fewer than two frames throws here, so the placeholder text above is
        // reported instead.
        try {
            val stackTraceElement = exception.stackTrace[1]
            methodInfo = stackTraceElement.className + "." + stackTraceElement.methodName + "(line : " + stackTraceElement.lineNumber + ")"
        } catch (ignore: Exception) {

        }

        // The error code is always 3, and the exception is attached so its cause travels with the
        // report.
        internalReport.reportWithOptionalArgs("InternalReportValidateDecorator", "Validation of parameter failed.", GamebaseError.newError(methodInfo, GamebaseError.INVALID_PARAMETER, exception))
    }

}
