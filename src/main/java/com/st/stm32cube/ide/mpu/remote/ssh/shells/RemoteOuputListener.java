package com.st.stm32cube.ide.mpu.remote.ssh.shells;

/**
 * Notified by {@link RemoteCommandSsh} of each output line of the remote command.
 */
public interface RemoteOuputListener
{
    /**
     * Gets one output line per call.
     */
    void newOutput( String line );
}
