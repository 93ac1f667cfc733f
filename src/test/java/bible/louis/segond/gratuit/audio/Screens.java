/*
 * Polls a condition while draining the main looper, so results from background loaders reach the
 * UI.
 */
package bible.louis.segond.gratuit.audio;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the lists load on a loader thread, so the main looper runs until they arrive. */
final class Screens {

    private Screens() {
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s, ending early once done is
        // true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("still waiting after 5 s", done.getAsBoolean());
    }
}
