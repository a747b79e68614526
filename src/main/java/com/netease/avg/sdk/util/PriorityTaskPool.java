/*
 * Wraps each task submitted with a priority in a comparable PriorityTask, so the
 * PriorityBlockingQueue keeps waiting work sorted by priority and then by arrival.
 */
package com.netease.avg.sdk.util;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool whose waiting tasks run by priority: the lowest number first (AvgSdkUtils passes
 * the request type, so engine requests (0) go before videos (1) and preloads (2)), and tasks of one
 * priority in the order they came.
 */
public class PriorityTaskPool extends ThreadPoolExecutor {

    /**
     * Stamps each task in submission order; getAndIncrement keeps the stamps distinct when several
     * threads submit at once.
     */
    private final AtomicLong mSequence = new AtomicLong();

    public PriorityTaskPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            PriorityBlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public void execute(Runnable task, int priority) {
        // The queue orders only tasks that wait; a task that finds an idle core thread runs at
        // once, whatever its priority.
        execute(new PriorityTask(task, priority, mSequence.getAndIncrement()));
    }

    private static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private final Runnable mTask;
        private final int mPriority;
        private final long mSequence;

        PriorityTask(Runnable task, int priority, long sequence) {
            mTask = task;
            mPriority = priority;
            mSequence = sequence;
        }

        @Override
        public void run() {
            mTask.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            if (mPriority != other.mPriority) {
                // Comparing instead of subtracting cannot overflow; priority 0 against 2 gives -1,
                // so the engine request sorts first.
                return mPriority < other.mPriority ? -1 : 1;
            }
            // For the same priority, stamps 5 and 9 give -1, so the older task leaves the queue
            // first.
            return mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
        }
    }
}
