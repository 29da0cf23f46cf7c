/*
 * Single-method callback, called once per finished task with its result or null.
 */
package com.calldorado.util;

/**
 * Told when a task has finished; the object is the task's result, or null when it has none.
 */
public interface GenericCompletedListener {
    void onComplete(Object result);
}
