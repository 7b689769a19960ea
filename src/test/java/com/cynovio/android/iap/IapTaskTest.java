package com.cynovio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Store tasks run on the task executor and hand their result and value to the listener.
 */
public class IapTaskTest {
    /**
     * What the listener received for one task.
     */
    private static final class Outcome {
        final Result2 result;
        final String value;

        Outcome(Result2 result, String value) {
            this.result = result;
            this.value = value;
        }
    }

    /**
     * Runs one task on a fresh executor and returns the listener's outcome, or null if none came
     * within 10 seconds.
     */
    private static Outcome run(IapTask<String> task) throws InterruptedException {
        BlockingQueue<Outcome> outcomes = new ArrayBlockingQueue<>(1);
        IapTaskExecutor executor = new IapTaskExecutor();
        executor.execute(task, (result, value) -> outcomes.add(new Outcome(result, value)));
        Outcome outcome = outcomes.poll(10, TimeUnit.SECONDS);
        // Shut down after the outcome arrives, so the executor's thread does not outlive the run.
        executor.shutdown();
        return outcome;
    }

    @Test
    public void aTaskThatReturnsSucceedsAndOneThatThrowsCarriesItsResult() throws Exception {
        Outcome done = run(new IapTask<String>() {
            @NonNull
            @Override
            public String call() {
                return "done";
            }
        });
        assertTrue(done.result.isSuccess());
        assertEquals("done", done.value);

        Outcome failed = run(new IapTask<String>() {
            @NonNull
            @Override
            public String call() throws IapException {
                throw IapExceptions.userIdNotRegistered;
            }
        });
        // The code and message come from the thrown IapExceptions.userIdNotRegistered.
        assertEquals(9, failed.result.getCode());
        assertEquals("User ID is not registered.", failed.result.getMessage());
        // A failed task hands the listener no value.
        assertNull(failed.value);
    }
}
