/*
 * Checks that the plug-in bundle becomes active and that earlyStartup installs its own JSch logger
 * only when the OSGi debug options turn on the plug-in's debug and JSchLog flags.
 */
package com.st.stm32cube.ide.mpu.remote.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;
import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import stubs.Host;

class PluginStartTest
{
    @TempDir
    Path dir;

    @Test
    void startsAndLogsJSchOnlyWhenTracing() throws Exception
    {
        Logger jschDefault = JSch.getLogger();
        Framework framework = Host.start( dir.resolve( "off" ).toFile() );
        assertEquals( Bundle.ACTIVE, MPUSshPlugin.getDefault().getBundle().getState() );
        new RemoteUtil().earlyStartup();
        assertSame( jschDefault, JSch.getLogger() );
        // The first framework is stopped before the second starts on its own workspace folder.
        framework.stop();
        framework.waitForStop( 10000 );

        Path options = Files.writeString( dir.resolve( ".options" ),
                "com.st.stm32cube.ide.mpu.remote.ssh/debug=true\ncom.st.stm32cube.ide.mpu.remote.ssh/debug/JSchLog=true\n" );
        // Set only now, so the first run sees no options file and the second one enables both
        // tracing flags.
        System.setProperty( "osgi.debug", options.toString() );
        Host.start( dir.resolve( "on" ).toFile() );
        new RemoteUtil().earlyStartup();
        assertNotSame( jschDefault, JSch.getLogger() );
    }
}
