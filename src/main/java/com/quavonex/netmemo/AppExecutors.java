/*
 * Single-thread disk executor runs tasks in order; network work gets three threads.
 */
package com.quavonex.netmemo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    public Executor diskIO = Executors.newSingleThreadExecutor();
    public Executor networkIO = Executors.newFixedThreadPool(3);
}
