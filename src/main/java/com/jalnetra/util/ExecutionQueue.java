/*
 * Runs posted Runnable tasks one at a time on a single daemon worker thread that either
 * constructor starts through initQueue. post adds a task at the tail, or at the head when front is
 * true, and wakes the worker; the deque is the only shared state, and both sides lock on the deque
 * itself.
 */
package com.jalnetra.util;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;

import java.util.ArrayDeque;

@ClassMetadata(clazz = -6541325787595414893L, container = -6541325787595414893L, user = true)
public class ExecutionQueue {

    /**
     * Serves as the lock and wait/notify monitor as well as the task store.
     */
    @FieldMetadata(field = 2780638872198664811L)
    private ArrayDeque<Runnable> queue;

    @MethodMetadata(method = 103394353270953381L)
    public ExecutionQueue(final String name) {
        super();
        this.initQueue(name);
    }

    @MethodMetadata(method = -1885210334887509245L)
    public ExecutionQueue() {
        super();
        this.initDefault();
    }

    @MethodMetadata(method = -1298870291658576468L)
    public void post(final Runnable runnable) {
        this.post(runnable, false);
    }

    @MethodMetadata(method = -679102730946045705L)
    public void post(final Runnable runnable, final boolean front) {
        synchronized (this.queue) {

            if (front) {
                (this.queue).addFirst(runnable);
            } else {
                (this.queue).add(runnable);
            }
            (this.queue).notifyAll();
        }
    }

    private void initQueue(final String name) {
        this.queue = new ArrayDeque<>();
        // worker thread that runs the posted runnables one after another, forever
        final Thread thread = new Thread(new Runnable() {
            @Override
            @MethodMetadata(method = 1661785409703248305L)
            public void run() {
                while (true) {
                    Runnable runnable;
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            try {
                                // A timeout or a swallowed interrupt falls through to poll, which
                                // returns null on an empty deque, so the loop simply checks again.
                                queue.wait(1000L);
                            } catch (final InterruptedException ignored) {
                            }
                        }

                        runnable = queue.poll();
                    }

                    // The runnable runs outside the lock so posting never blocks on a long task;
                    // one that throws is reported and the worker goes on with the next.
                    if (runnable != null) {
                        try {
                            runnable.run();
                        } catch (final RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, name);
        // As a daemon, the worker does not keep the process alive by itself.
        thread.setDaemon(true);
        thread.start();
    }

    private void initDefault() {
        this.initQueue("ExecutionQueue");
    }
}
