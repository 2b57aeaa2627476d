/*
 * Interrupts a target thread after a delay, using a daemon helper thread. Cancelling the returned
 * helper with interruptThread makes run swallow the exception, so the target is never interrupted.
 */
package unnamed;

class ThreadInterruptor implements Runnable {
    private final Thread target;
    private final long delayMillis;

    private ThreadInterruptor(Thread target, long delayMillis) {
        this.target = target;
        this.delayMillis = delayMillis;
    }

    /**
     * Thread.sleep can wake early, so the remaining time is recomputed. For example, with a 100 ms
     * delay, waking at 60 ms leaves 40 ms to sleep.
     */
    private static void sleepUntil(long delayMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + delayMillis;
        while (true) {
            Thread.sleep(delayMillis);
            delayMillis = deadline - System.currentTimeMillis();
            if (delayMillis <= 0L) {
                return;
            }
            // checked time - sleep more
        }
    }

    public static Thread interruptAfter(long delayMillis) {
        return interruptAfter(Thread.currentThread(), delayMillis);
    }

    public static Thread interruptAfter(Thread target, long delayMillis) {
        // A zero or negative delay starts no thread and returns null, which interruptThread
        // ignores.
        if (delayMillis > 0L) {
            ThreadInterruptor interruptor = new ThreadInterruptor(target, delayMillis);
            target = new Thread(interruptor, interruptor.getClass().getSimpleName());
            target.setDaemon(true);
            target.start();
            return target;
        }
        return null;
    }

    public static void interruptThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            sleepUntil(delayMillis);
            target.interrupt();
        } catch (InterruptedException unused) {
        }
    }
}
