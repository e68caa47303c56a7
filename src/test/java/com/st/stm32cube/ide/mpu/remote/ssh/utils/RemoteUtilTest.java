/*
 * Tests the RemoteUtil helpers on a host framework with no SSH server: creating and updating the
 * saved connection, reachability probes and their cache, picking IP addresses out of command
 * output, and CRLF conversion for workspace and plain file paths.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.IRemoteConnectionHostService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.Host;

class RemoteUtilTest
{
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception
    {
        Host.start( dir.resolve( "workspace" ).toFile() );
    }

    @Test
    void createsThenUpdatesTheConnection()
    {
        // No connection before; creating one gives MPU SSH with password login as root, password
        // root.
        assertNull( RemoteUtil.getHostConnection( "127.0.0.1", false ) );
        IRemoteConnection created = RemoteUtil.getHostConnection( "127.0.0.1", true );
        IRemoteConnectionHostService host = created.getService( IRemoteConnectionHostService.class );
        assertEquals( "MPU SSH", created.getName() );
        assertEquals( "127.0.0.1", host.getHostname() );
        assertTrue( host.usePassword() );
        assertEquals( "root", host.getUsername() );
        assertEquals( "root", host.getPassword() );

        // A lookup for another address without create gives the same connection with its host name
        // changed and the password kept.
        host = RemoteUtil.getHostConnection( "127.0.0.2", false ).getService( IRemoteConnectionHostService.class );
        assertEquals( "127.0.0.2", host.getHostname() );
        assertEquals( "root", host.getPassword() );
    }

    @Test
    @SuppressWarnings( "unchecked" )
    void pingsAndCachesForTheTtl() throws Exception
    {
        assertTrue( RemoteUtil.isReachable( "127.0.0.1" ) );
        assertFalse( RemoteUtil.isReachable( "255.255.255.255" ) );

        RemoteUtil util = new RemoteUtil();
        // The private cache is reached by reflection; it maps an address to a pair of store time
        // in milliseconds and result.
        Field field = RemoteUtil.class.getDeclaredField( "reachableCache" );
        field.setAccessible( true );
        Map<String, RemoteUtil.Tuple<Long, Boolean>> cache = (Map<String, RemoteUtil.Tuple<Long, Boolean>>) field.get( util );
        cache.put( "127.0.0.1", util.new Tuple<>( System.currentTimeMillis(), false ) );
        assertFalse( util.isReachableCached( "127.0.0.1" ) );
        // An entry at least CACHE_TTL old is ignored, so the address is probed again and gives
        // true.
        cache.put( "127.0.0.1", util.new Tuple<>( System.currentTimeMillis() - RemoteUtil.CACHE_TTL, false ) );
        assertTrue( util.isReachableCached( "127.0.0.1" ) );
    }

    @Test
    void extractsReachableIpsButLoopback()
    {
        assertEquals( "127.0.0.2 | 127.0.0.3", RemoteUtil.extractIpFromOutput(
                "lo inet addr:127.0.0.1\neth0 inet addr:127.0.0.2\neth0:1 inet addr:127.0.0.2\neth1 inet addr:127.0.0.3\n" ) );
        assertEquals( "", RemoteUtil.extractIpFromOutput( "lo inet addr:127.0.0.1 Mask:255.0.0.0\n" ) );
    }

    @Test
    void convertsCrlfInTheWorkspaceAndOutside() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( "p" );
        project.create( null );
        project.open( null );
        project.getFile( "crlf.txt" ).create( new ByteArrayInputStream( "a\r\nb\r\n".getBytes() ), true, null );
        // The workspace path here and the plain file path below are both converted in place.
        RemoteUtil.dos2unix( "/p/crlf.txt" );
        assertEquals( "a\nb\n", Files.readString( project.getFile( "crlf.txt" ).getLocation().toFile().toPath() ) );

        Path outside = Files.writeString( dir.resolve( "crlf.txt" ), "c\r\nd\r\n" );
        RemoteUtil.dos2unix( outside.toString() );
        assertEquals( "c\nd\n", Files.readString( outside ) );
    }
}
