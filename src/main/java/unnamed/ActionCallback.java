/*
 * Declares a single no-argument callback that a holder runs through execute.
 */
package unnamed;

public interface ActionCallback
{
    void execute();
}
