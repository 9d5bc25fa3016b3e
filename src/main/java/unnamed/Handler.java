/*
 * Callback for anything that accepts a Result through its handle method.
 */
package unnamed;

public interface Handler
{

    public abstract void handle(Result result);
}
