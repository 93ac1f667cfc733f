// Stand-in for Volley's RequestQueue: runs each request on its own background thread, and
// cancelAll(tag) cancels the requests added under that tag.
package com.android.volley;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class RequestQueue {
    private final List<Object> tags = new ArrayList<>();
    private final List<FutureTask<Void>> requests = new ArrayList<>();

    public RequestQueue() {
    }

    /** Starts the request on a background thread, to be cancelled by cancelAll(tag). */
    public synchronized void add(Object tag, Runnable request) {
        FutureTask<Void> task = new FutureTask<>(request, null);
        tags.add(tag);
        requests.add(task);
        new Thread(task).start();
    }

    /** Cancels (interrupting if running) every request added under this tag. */
    public synchronized void cancelAll(Object tag) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (tags.get(i) == tag) {
                requests.get(i).cancel(true);
                requests.remove(i);
                tags.remove(i);
            }
        }
    }
}
