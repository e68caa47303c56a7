/*
 * Tests running commands over SSH against a local server through one shared host, so the five
 * tests run in their set order and each builds on the state the earlier ones leave: the host is
 * created, a command fails with no password, a password is saved, a connection is held open, and
 * finally the server's shell is replaced.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.shells;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.shells.ui.RemoteCommandHelpers;
import org.eclipse.rse.subsystems.files.core.model.RemoteFileUtility;
import org.eclipse.rse.subsystems.shells.core.subsystems.IRemoteCmdSubSystem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.Board;
import stubs.Host;

@TestMethodOrder( MethodOrderer.OrderAnnotation.class )
class RemoteCommandSshTest
{
    private static SshServer board;

    @BeforeAll
    static void start( @TempDir Path workspace ) throws Exception
    {
        // Port 0 picks a free port, published as ssh.port before the host framework starts.
        board = Board.start( 0 );
        System.setProperty( "ssh.port", Integer.toString( board.getPort() ) );
        Host.start( workspace.toFile() );
    }

    @Test
    @Order( 1 )
    void findsOrCreatesTheOneHost() throws Exception
    {
        // No host exists yet; asking with create gives one named MPU SSH, and a later lookup for
        // another address gives that same host with its host name changed to the address asked.
        assertNull( RemoteUtil.getHost( "127.0.0.2", false ) );
        IHost host = RemoteUtil.getHost( "127.0.0.2", true );
        assertEquals( "MPU SSH", host.getName() );
        assertSame( host, RemoteUtil.getHost( "127.0.0.1", false ) );
        assertEquals( "127.0.0.1", host.getHostName() );
    }

    @Test
    @Order( 2 )
    void failsWithoutASavedPassword() throws Exception
    {
        // With no saved password execute throws, and the command subsystem is left disconnected.
        assertThrows( Exception.class, () -> new RemoteCommandSsh( "127.0.0.1", "true" ).execute() );
        assertFalse( RemoteCommandHelpers.getCmdSubSystem( RemoteUtil.getHost( "127.0.0.1", false ) ).isConnected() );
    }

    @Test
    @Order( 3 )
    void runsACommandOnTheBoard() throws Exception
    {
        IHost host = RemoteUtil.getHost( "127.0.0.1", false );
        host.setDefaultUserId( "root" );
        RemoteFileUtility.getFileSubSystem( host ).getConnectorService().setPassword( "root", "root", true, true );
        RemoteCommandSsh command = new RemoteCommandSsh( "127.0.0.1", "echo one; echo two" );
        List<String> heard = new ArrayList<>();
        command.addOutputListener( heard::add );

        assertEquals( 0, command.execute() );
        assertArrayEquals( new String[] { "one", "two" }, command.getOutput() );
        // The listener hears the same lines in the same order as getOutput returns them.
        assertEquals( List.of( "one", "two" ), heard );
        List<String> log = Files.readAllLines( Path.of( System.getProperty( "java.io.tmpdir" ), "RemoteCommandSsh.log" ) );
        // The session header is the fourth line from the end of the log, with SESSION ENDS last.
        assertTrue( log.get( log.size() - 4 ).endsWith( "NEW SESSION on 127.0.0.1 with command: echo one; echo two" ) );
        assertTrue( log.get( log.size() - 1 ).endsWith( "SESSION ENDS" ) );
        // The command opened the connection itself, and it is closed again afterwards.
        assertFalse( RemoteCommandHelpers.getCmdSubSystem( host ).isConnected() );
    }

    @Test
    @Order( 4 )
    void givesTheExitCodeAndErrorsAndLeavesAnOpenConnectionOpen() throws Exception
    {
        IRemoteCmdSubSystem cmdSubSys = RemoteCommandHelpers.getCmdSubSystem( RemoteUtil.getHost( "127.0.0.1", false ) );
        cmdSubSys.checkIsConnected( new NullProgressMonitor() );
        RemoteCommandSsh command = new RemoteCommandSsh( "127.0.0.1", "ls /no/such/dir" );

        // The connection was opened first, so this command finds it open; ls reports the missing
        // path with exit code 2 and its error text comes back as output.
        assertEquals( 2, command.execute() );
        assertTrue( command.getOutput()[0].contains( "/no/such/dir" ) );
        assertTrue( cmdSubSys.isConnected() );
    }

    @Test
    @Order( 5 )
    void aCancelEndsTheWaitForAShellThatPrintsNothing() throws Exception
    {
        // The new shell prints nothing for 10 s; with the monitor already cancelled, execute must
        // return Integer.MIN_VALUE within 5 s. This changes the server for any later use, so it
        // runs last.
        board.setShellFactory( new ProcessShellFactory( "sleep", "sleep", "10" ) );
        NullProgressMonitor pm = new NullProgressMonitor();
        pm.setCanceled( true );

        assertEquals( Integer.MIN_VALUE, assertTimeoutPreemptively( Duration.ofSeconds( 5 ), () -> new RemoteCommandSsh( "127.0.0.1", "true" ).execute( pm ) ) );
    }
}
