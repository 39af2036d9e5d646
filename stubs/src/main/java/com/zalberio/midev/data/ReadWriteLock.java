// Stand-in for the absent framework: a re-entrant read/write lock shared by everyone using one table file.
package com.zalberio.midev.data;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A read/write lock for one file within this JVM: many readers or one writer. Both locks are
 * re-entrant for the thread that holds them, and a writer may also take the read lock; a
 * reader cannot take the write lock. Made by {@link ReadWriteLockFactory#createLock}.
 */
public class ReadWriteLock {
    private final ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

    ReadWriteLock() {
    }

    public void lockRead() {
        m_lock.readLock().lock();
    }

    public void unlockRead() {
        m_lock.readLock().unlock();
    }

    public void lockWrite() {
        m_lock.writeLock().lock();
    }

    public void unlockWrite() {
        m_lock.writeLock().unlock();
    }
}
