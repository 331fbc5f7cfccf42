/*
 * Holds the mutable status of a running task: a stage index and count, a name, a done/total pair
 * folded into a 0–100 percentage, and a result state. start() and fail() both clear the stage and
 * counters through reset() before setting the state. setTotal must therefore be called after them
 * and before addProgress. addProgress can also block its caller while the paused flag is set.
 */
package task.progress;

/**
 * 用于跟踪任务执行时所处阶段以及已完成的进度.
 */
@SuppressWarnings("unused")
public class ProgressTracker {

    /**
     * State codes returned by getState. SUCCEED equals the int default, so a new tracker already
     * reports it without start().
     */
    private static final int SUCCEED = 0;
    private static final int ERROR = 2;


    private long total;
    private long done;

    private Throwable error;

    private int index;
    private int count;
    private String name;
    private int progress;
    private int state;

    private boolean running;
    private boolean paused;

    public ProgressTracker () {
        reset();
        progress = 0;
    }

    public void fail (Throwable e) {
        reset();
        state = ERROR;
        error = e;
    }

    /**
     * 任务执行前的初始化操作
     */
    public void start () {
        reset();
        state = SUCCEED;
    }

    public int getIndex () {
        return index;
    }

    public int getProgress () {
        return progress;
    }

    public int getState () {
        return state;
    }

    public int getCount () {
        return count;
    }

    public boolean isRunning () {
        return running;
    }

    /**
     * Clears only the stage and the counters. progress, state, error and the pause flag keep their
     * values, so getProgress still returns the last percentage after start().
     */
    public void reset () {
        index = -1;
        count = 0;
        name = null;
        total = 0;
        done = 0;
    }


    public void setIndex (int value) {
        index = value;
    }

    public void setName (String value) {
        name = value;
    }

    public void setState (int value) {
        state = value;
    }

    public void setCount (int value) {
        count = value;
    }

    public void setTotal (long value) {
        total = value;
    }

    /**
     * Accumulates done and recomputes the percentage with long integer division. For example,
     * total 200 and done 50 give 25. total must be nonzero, or the division throws
     * ArithmeticException.
     */
    public void addProgress (long value) {
        done += value;
        progress = (int)(done * 100 / total);
        // Clamps the value when done overshoots total; for example, 250 of 200 would otherwise
        // give 125.
        if (progress > 100) progress = 100;
        // Blocks the calling thread while paused is true, rechecking every 150 ms. Interrupts are
        // swallowed, so they do not end the wait.
        while (paused) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                //We don't care about InterruptedException.
            }
        }
    }
}
