package com.st.stm32cube.ide.common.utils;

import org.eclipse.swt.widgets.Display;

/**
 * Helpers for the SWT display (UI) thread.
 */
public class ThreadHelper
{
    public static boolean isInUiThread()
    {
        // Display.getCurrent is non-null only on a thread that owns a display.
        return Display.getCurrent() != null;
    }

    /**
     * Runs r on the UI thread and waits for its end; SWT runs it directly when already there.
     */
    public static void runInUiThreadSync( Runnable r )
    {
        Display.getDefault().syncExec( r );
    }
}
