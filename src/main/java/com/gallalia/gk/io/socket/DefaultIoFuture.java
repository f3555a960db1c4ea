/*
 * One-shot result holder guarded by its own monitor. setValue() stores the first value, marks it
 * ready and wakes all waiters, and ignores any later call. await0() waits in slices of at most 5
 * ms until the value is ready or the deadline passes.
 */
package com.gallalia.gk.io.socket;

public class DefaultIoFuture implements IoFutrue {

	private static final int DEAD_LOCK_CHECK_INTERVAL = 5;

	private final Object lock;

	private boolean ready;

	private Object result;

	public DefaultIoFuture() {
		lock = this;
	}

	public void setValue(final Object newValue) {
		synchronized (lock) {
			// Allowed only once.
			if (ready) {
				return;
			}
			result = newValue;
			ready = true;
			// Now, if we have waiters, notify them that the operation has
			// completed
			lock.notifyAll();
		}
	}

	public void getValue() {

	}

	private boolean await0(final long timeoutMillis, final boolean interruptable)
			throws InterruptedException {
		// Example: a 100 ms timeout waits in 5 ms slices, checking ready and the clock after each,
		// and returns false once 100 ms have passed; a timeout of zero or less returns at once.
		long endTime = System.currentTimeMillis() + timeoutMillis;

		// overflow: wait without an end time
		if (endTime < 0) {
			endTime = Long.MAX_VALUE;
		}

		synchronized (lock) {
			if (ready) {
				return ready;
			} else if (timeoutMillis <= 0) {
				return ready;
			}
			try {
				for (;;) {
					try {

						final long timeOutMillis = Math.min(timeoutMillis,
								DEAD_LOCK_CHECK_INTERVAL);
						lock.wait(timeOutMillis);
					} catch (final InterruptedException e) {
						if (interruptable) {
							throw e;
						}
					}

					if (ready) {
						return true;
					} else {
						if (endTime < System.currentTimeMillis()) {
							return ready;
						}
					}
				}
			} finally {
				if (!ready) {

				}
			}

		}

	}

}
