package com.wm.util.data;

/**
 * A command of the DataShell. It returns 1 when it worked, 2 when it failed, 3 when nothing is
 * to be reported, and 4 to end the shell.
 */
public interface IDataShellCommand
{
    /**
     * The result is one of the four codes listed above.
     */
    public int command(DataShell shell, String[] args) throws Exception;
}
