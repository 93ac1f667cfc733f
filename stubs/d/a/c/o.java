// Stand-in for Volley's RequestQueue (shrunk name d.a.c.o): runs each request on its own
// background thread and c(tag) (cancelAll) cancels the requests added under that tag.
package d.a.c;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class o {
    private final List<Object> tags = new ArrayList<>();
    private final List<FutureTask<Void>> requests = new ArrayList<>();

    public o() {
    }

    /** Starts the request on a background thread, to be cancelled by c(tag). */
    public synchronized void a(Object tag, Runnable request) {
        FutureTask<Void> task = new FutureTask<>(request, null);
        tags.add(tag);
        requests.add(task);
        new Thread(task).start();
    }

    /** Cancels (interrupting if running) every request added under this tag. */
    public synchronized void c(Object tag) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (tags.get(i) == tag) {
                requests.get(i).cancel(true);
                requests.remove(i);
                tags.remove(i);
            }
        }
    }
}
