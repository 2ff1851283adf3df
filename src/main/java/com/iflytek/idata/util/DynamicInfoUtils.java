/*
 * Captures diagnostic snapshots as strings: the stack of one thread found by id or by name, the
 * stacks of every live thread, or the tail of the system logcat. getThreadInfoOfThread formats a
 * stack into a ThreadInfo and is shared by the id lookup and the all-threads listing, while the
 * name lookup repeats the same formatting inline. Each stack string is capped near MAX_STACK_SIZE
 * characters, and the logcat text is trimmed to the newest maxSize characters.
 */
package com.iflytek.idata.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * @hide
 * </br>获取动态信息相关的工具类</br>
 *
 */
public class DynamicInfoUtils {

    private static final String TAG = "DynamicInfoUtils";

    /**
     * -d dumps the current log buffer and exits, so the read loop in getSystemLogCat ends instead
     * of blocking.
     */
    private final static String GET_LOGCAT_CMD = "logcat -d -v threadtime";

    /**
     * A character cap checked before each frame is appended, so the text can pass it by one frame
     * plus the marker. At 19,990 chars a 60-char frame makes 20,050, and the next iteration adds
     * the marker and stops.
     */
    private static final int MAX_STACK_SIZE = 20000;

    /**
     * 从线程的{@link Thread}对象和它的调用栈构建{@link ThreadInfo}对象
     *
     * @param thread 线程对象
     * @param stack  线程调用栈
     * @return {@link ThreadInfo}对象
     */
    private static ThreadInfo getThreadInfoOfThread(final Thread thread, final StackTraceElement[] stack) {
        // A null thread gives null, which getCurrentThreadsInfo adds to its list as is.
        if (thread == null) {
            return null;
        }

        long id = thread.getId();
        String name = thread.getName();
        StringBuilder stackStringBuilder = new StringBuilder();
        if (stack != null) {
            for (StackTraceElement stackTraceElement : stack) {
                if (stackStringBuilder.length() >= MAX_STACK_SIZE) {
                    stackStringBuilder.append("\n[Stack over limit size :" + MAX_STACK_SIZE + " , has been cutted !]");
                    break;
                }
                stackStringBuilder.append(stackTraceElement.toString());
                stackStringBuilder.append('\n');
            }
        }
        String stackString = stackStringBuilder.toString();
        return new ThreadInfo(id, name, stackString);
    }

    /**
     * 获取当前线程ID对应线程的{@link ThreadInfo}对象
     *
     * @param threadId 线程ID
     * @return {@link ThreadInfo}对象
     */
    public static ThreadInfo getThreadInfoByThreadId(final int threadId) {
        // The int id is widened to compare with the long thread id. The first match wins, and null
        // is returned when no live thread has that id.
        for (Map.Entry<Thread, StackTraceElement[]> entity : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entity.getKey();
            if (thread.getId() == threadId) {
                StackTraceElement[] stack = entity.getValue();
                return getThreadInfoOfThread(thread, stack);
            }
        }
        return null;
    }

    /**
     * 获取当前指定名称的{@link ThreadInfo}对象
     *
     * @param threadName 线程名称
     * @return {@link ThreadInfo}对象
     */
    public static ThreadInfo getThreadInfo(String threadName) {
        // Null or empty names return null without scanning threads.
        if (TextUtils.isEmpty(threadName)) {
            return null;
        }
        ThreadInfo threadInfo = null;
        for (Map.Entry<Thread, StackTraceElement[]> entity : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entity.getKey();
            // Only the first matching thread is captured; with duplicate names, which one wins
            // depends on the map's iteration order.
            if (StringUtil.equals(threadName, thread.getName())) {
                StackTraceElement[] stack = entity.getValue();
                StringBuilder stackStringBuilder = new StringBuilder();
                if (stack != null) {
                    for (StackTraceElement stackTraceElement : stack) {
                        if (stackStringBuilder.length() >= MAX_STACK_SIZE) {
                            stackStringBuilder.append("\n[Stack over limit size :" + MAX_STACK_SIZE + " , has been cutted !]");
                            break;
                        }
                        stackStringBuilder.append(stackTraceElement.toString());
                        stackStringBuilder.append('\n');
                    }
                }
                String stackString = stackStringBuilder.toString();
                threadInfo = new ThreadInfo(thread.getId(), threadName, stackString);
                break;
            }
        }
        return threadInfo;
    }

    /**
     * 获取当前所有线程的{@link ThreadInfo}对象
     *
     * @return 每个线程的{@link ThreadInfo}对象
     */
    public static ArrayList<ThreadInfo> getCurrentThreadsInfo() {
        ArrayList<ThreadInfo> threadInfoList = new ArrayList<ThreadInfo>();
        Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        if (all != null) {
            for (Map.Entry<Thread, StackTraceElement[]> entity : all.entrySet()) {
                Thread thread = entity.getKey();
                StackTraceElement[] stack = entity.getValue();
                threadInfoList.add(getThreadInfoOfThread(thread, stack));
            }
        }
        return threadInfoList;
    }

    /**
     * 获取系统的日志信息
     *
     * @param maxSize 限制最大长度
     * @return 系统日志
     */
    public static String getSystemLogCat(int maxSize) {
        Process process = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            process = Runtime.getRuntime().exec(GET_LOGCAT_CMD);
            inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
                // A maxSize of zero or less disables trimming. Otherwise the oldest characters are
                // dropped after each line: with maxSize 100, a 130-char buffer loses its first 30
                // and keeps the newest 100.
                if (maxSize > 0) {
                    if (sb.length() > maxSize) {
                        sb.delete(0, sb.length() - maxSize);
                    }
                }


            }
            return sb.toString();
        } catch (IOException e) {
            Logging.e(TAG, "getSystemLogCat | error", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(bufferedReader);
            ProcessUtil.destory(process);
        }
        return null;
    }
}
