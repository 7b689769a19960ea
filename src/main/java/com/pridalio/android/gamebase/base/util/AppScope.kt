package com.pridalio.android.gamebase.base.util

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * SDK 내부에서 사용하는 CoroutineScope
 */
class AppScope {

    companion object {
        /**
         * Every scope made by launch uses this job as its parent, so cancelling it stops every
         * coroutine started so far. As a SupervisorJob, a child that fails with an exception
         * does not cancel it or its siblings.
         */
        var scopedJob: Job = SupervisorJob()
            private set // replaced by cancelAll

        /**
         * 생성된 모든 coroutine을 취소한다.
         */
        @JvmStatic
        fun cancelAll() {
            // A cancelled Job cannot parent new coroutines, so a fresh one replaces it. Launches
            // made after cancelAll still run; ones made before are stopped.
            scopedJob.cancel()
            scopedJob = SupervisorJob()
        }

        /**
         * CoroutineScope를 생성하고 해당 스코프에서 코루틴을 생성한다.
         */
        @JvmStatic
        fun launch(
            block: suspend CoroutineScope.() -> Unit
        ): Job {
            return launch(null, block = block)
        }

        /**
         * CoroutineScope를 생성하고 해당 스코프에서 코루틴을 생성한다.
         */
        @JvmStatic
        fun launch(
            dispatcher: CoroutineDispatcher,
            block: suspend CoroutineScope.() -> Unit
        ): Job {
            return launch(null, dispatcher, block)
        }

        /**
         * CoroutineScope를 생성하고 해당 스코프에서 코루틴을 생성한다.
         */
        @JvmStatic
        fun launch(
            coroutineName: String?,
            dispatcher: CoroutineDispatcher = Dispatchers.Default,
            block: suspend CoroutineScope.() -> Unit
        ): Job {
            // A null or empty name adds no CoroutineName to the context.
            val coroutineContext = if (coroutineName.isNullOrEmpty()) {
                EmptyCoroutineContext
            } else {
                CoroutineName(coroutineName)
            }
            // Each call builds a new scope, but all of them share scopedJob, which is how
            // cancelAll reaches them.
            val scope = CoroutineScope(dispatcher + scopedJob)
            return scope.launch(coroutineContext, block = block)
        }

    }

}
