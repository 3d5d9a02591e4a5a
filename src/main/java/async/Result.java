package async;

import java.util.concurrent.Callable;

//outcome of a callable: failed with an error, still to run, or finished with a value
public abstract class Result
{
    /**
     * The private constructor means only the three nested classes can extend Result, so every
     * result is one of them.
     */
    private Result() {}
    public static final class Failure extends Result
    {
        public Callable task;
        public Exception error;
        public Failure(Callable task, Exception error)
        {
            this.task = task;
            this.error = error;
        }
    }
    public static final class Pending extends Result
    {
        public Callable task;
        public Pending(Callable task)
        {
            this.task = task;
        }
    }
    public static final class Success extends Result
    {
        public Object value;
        public Success(Object value)
        {
            this.value = value;
        }
    }
}
