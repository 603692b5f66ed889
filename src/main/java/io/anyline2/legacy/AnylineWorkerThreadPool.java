package io.anyline2.legacy;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnylineWorkerThreadPool {

    /**
     * Caching thread pool.
     */
    private final ExecutorService cachedExecutor;

    /**
     * Singleton instance.
     */
    private volatile static AnylineWorkerThreadPool instance;

    /**
     * Single-threaded listening executor that runs the submitted tasks.
     */
    private final ListeningExecutorService listeningExecutor;

    /**
     * Lock to have only one thread accessing a critical block.
     */
    private final Object lock = new Object();

    /**
     * Private constructor, as we are singleton.
     */
    private AnylineWorkerThreadPool() {
        // This is a single thread, so every task given to execute runs one at a time in submission
        // order. Queued asset jobs therefore never overlap.
        this.listeningExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        this.cachedExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Get the singleton instance.
     *
     * @return the {@link AnylineWorkerThreadPool} instance.
     */
    public static AnylineWorkerThreadPool getInstance() {
        // Double-checked locking. The volatile field lets threads that skip the synchronized block
        // see a fully constructed pool.
        if (instance == null) {
            synchronized (AnylineWorkerThreadPool.class) {
                if (instance == null) {
                    instance = new AnylineWorkerThreadPool();
                }
            }
        }
        return instance;
    }

    /**
     * Shuts down the Pool.
     */
    public void shutDownPool(){
        synchronized (lock){
            // This stops only the cached pool, not the executor behind execute.
            cachedExecutor.shutdownNow();
        }
    }

    /**
     * Direct access to the {@link ListeningExecutorService}.
     */
    public ListenableFuture<?> execute(Callable<?> callable) {
        return listeningExecutor.submit(callable);
    }

    /**
     * Direct access to the {@link ListeningExecutorService}.
     */
    public synchronized void execute(Runnable runnable) {
        listeningExecutor.execute(runnable);
    }

    /**
     * Shutdown the underlying {@link ListeningExecutorService}.
     */
    public void cancel() {
        // Once shut down, later execute calls on this singleton are rejected, because getInstance
        // never creates a new pool.
        listeningExecutor.shutdown();
    }
}
