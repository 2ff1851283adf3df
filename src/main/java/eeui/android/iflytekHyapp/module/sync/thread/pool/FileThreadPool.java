/*
 * Supplies one process-wide fixed-size executor for file work: the static initializer builds it
 * with twice the processor count as both core and maximum threads, a 512-slot bounded queue and a
 * discard policy, and getThreadPool hands out that same instance.
 */
package eeui.android.iflytekHyapp.module.sync.thread.pool;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description 文件使用的线程池
 */
public class FileThreadPool {
    //判断当前系统支持的最大线程数量
    private static int poolSize = Runtime.getRuntime().availableProcessors() * 2;

    /**
     * Set once in the static block. For example, with 4 processors the pool runs 8 threads, queues
     * up to 512 more tasks, and silently drops any task submitted beyond that.
     */
    private static ExecutorService executorService;

    //阻塞队列，不执行的任务会被放入队列中
    private static BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(512);
    //当队列满的时候会被执行的策略，这里指定的是丢弃策略
    private static RejectedExecutionHandler policy = new ThreadPoolExecutor.DiscardPolicy();

    static {
        //创建线程池，核心线程是 poolSize，最大线程是poolSize，等待时间是0，时间单位秒，阻塞队列和丢弃策略
        executorService = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.SECONDS, queue, policy);
        Log.d(" 线程池初始化成功，线程最大数量为：", "" + poolSize);
    }

    public static ExecutorService getThreadPool() {
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.SECONDS, queue, policy);
        }
        return executorService;
    }
}
