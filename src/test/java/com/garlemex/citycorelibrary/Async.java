/*
 * Test helper that waits for a condition while running the main looper.
 */
package com.garlemex.citycorelibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until what a background download hands back has arrived. */
public final class Async {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs the tasks posted to the main thread, such as those posted through
            // runOnUiThread, so that results from background threads arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Reached only when the condition never held within the time limit.
        fail("timed out");
    }
}
