/*
 * Runnable base class; ElapsedTimer fills its duration before calling run.
 */
package timing;

public abstract class TimedTask implements Runnable {
    protected Long duration;
}
