/*
 * One static entry point whose body is empty, so calling it has no effect.
 */
package mellelix.ir.smartwebview;

public class NovinApp
{
    // MainActivity calls this once in onCreate; nothing in the project says what it does, so it does nothing
    public static void init()
    {
    }
}
