/*
 * Appends timestamped lines to a log file in the JVM temp directory named after the concrete
 * subclass, so every instance of that class writes to one shared file. addToLog opens the writer
 * in append mode on first use and flushes after each line. endLog writes an end marker and closes
 * the writer. I/O errors go to the plugin log and are not thrown.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.shells;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *         This class simply enables logging on a temporary file the output of
 *         all objects derived by {@link RemoteLogger}.
 */
public abstract class RemoteLogger
{
    private BufferedWriter logWriter;

    protected void startLog()
    {
        addToLog( "SESSION STARTS" );
    }

    protected void addToLog( String line )
    {
        try
        {
            if ( logWriter == null )
            {
                File tmpFile = new File( System.getProperty( "java.io.tmpdir" ), getClass().getSimpleName() + ".log" );
                logWriter = new BufferedWriter( new FileWriter( tmpFile, true ) );
            }
            logWriter.write( String.format( "[%s] : %s", new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" ).format( new Date() ),
                    line ) );
            logWriter.newLine();
            logWriter.flush();
        }
        catch ( IOException e )
        {
            MCULoggerPlugin.logException( "com.st.stm32cube.ide.mpu.remote.ssh", e );
        }
    }

    protected void endLog()
    {
        if ( logWriter != null )
        {
            // The marker is written before the close because addToLog needs the open writer.
            addToLog( "SESSION ENDS" );
            try
            {
                logWriter.close();
                logWriter = null;
            }
            catch ( IOException e )
            {
                MCULoggerPlugin.logException( "com.st.stm32cube.ide.mpu.remote.ssh", e );
            }
        }
    }
}
