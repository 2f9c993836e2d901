/*
 * Lock-guarded task list walked by a single ListIterator; ConfigManager uses it to hold callbacks
 * while a config fetch runs. enqueue adds at the cursor through ListIterator.add, which places the
 * task before the cursor, and rollback then steps back one so the next dequeue returns that task.
 * Dequeued tasks stay in the list; the cursor only moves past them.
 */
package app.ads;

import app.callback.Task;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * 同步访问的线程任务队列
 */
public class TaskQueue {
    public volatile static TaskQueue instance = null;
    public final Object lock = new Object();
    /**
     * Entries are never removed, so the backing list keeps every task that was ever queued.
     */
    public ListIterator<Task> pending = new ArrayList<Task>().listIterator();

    public TaskQueue(){

    }

    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }


    public void enqueue(Task item) {
        if (item == null) {
            return;
        }
        synchronized (lock) {
            pending.add(item);
        }
    }

    /**
     * Returns null once the cursor reaches the end; ConfigManager's drain loop stops on that null.
     */
    public Task dequeue() {
        synchronized (lock) {
            if (pending.hasNext()) {
                return pending.next();
            }
        }

        return null;
    }

    // 游标后退一步，使刚插入的任务能被下一次 dequeue 取到
    public void rollback() {
        synchronized (lock) {
            if (pending.hasPrevious())
                pending.previous();
        }
    }
}
