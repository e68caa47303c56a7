/*
 * Tests copying to a target through a local SSH server, so destination paths on the board are
 * folders under the temporary directory and can be read back directly. The setup gives project p
 * holding w.txt and a file o.bin outside the workspace. Only the first test carries an order, so
 * it runs first on a host not known yet; the others follow in an order JUnit picks.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mpu.remote.ssh.shells.RemoteCommandSsh;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.Board;
import stubs.Host;

@TestMethodOrder( MethodOrderer.OrderAnnotation.class )
class RemoteCopyToTargetTest
{
    @TempDir
    static Path dir;

    static Path outside;

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 lets the system pick a free port; the real one is published in ssh.port before
        // the host framework starts.
        System.setProperty( "ssh.port", Integer.toString( Board.start( 0 ).getPort() ) );
        Host.start( dir.resolve( "workspace" ).toFile() );
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( "p" );
        project.create( null );
        project.open( null );
        project.getFile( "w.txt" ).create( new ByteArrayInputStream( "workspace\n".getBytes() ), true, null );
        // The NUL and CRLF make the byte-for-byte check below show the copy leaves this file's
        // line ends as they are.
        outside = Files.writeString( Files.createDirectories( dir.resolve( "outside" ) ).resolve( "o.bin" ), "outside\0\r\n" );
    }

    @Test
    @Order( 1 )
    void copiesWorkspaceAndOutsideFilesToANewHost() throws Exception
    {
        // Not created beforehand, so the copy itself has to create the destination folder.
        Path dest = dir.resolve( "board/new" );
        new RemoteCopyToTarget( "127.0.0.1", dest.toString(), "/p/w.txt", outside.toString() ).execute();

        assertEquals( "workspace\n", Files.readString( dest.resolve( "w.txt" ) ) );
        assertEquals( "outside\0\r\n", Files.readString( dest.resolve( "o.bin" ) ) );
        // Copying an outside file must leave no folder for its path in the RemoteSystemsTempFiles
        // project, while the source file stays.
        assertFalse( ResourcesPlugin.getWorkspace().getRoot().getProject( "RemoteSystemsTempFiles" ).getFolder( outside.getName( 0 ).toString() ).exists() );
        assertTrue( Files.exists( outside ) );
        assertEquals( 0, new RemoteCommandSsh( "127.0.0.1", "true" ).execute() );
        assertTrue( Files.readString( Path.of( System.getProperty( "java.io.tmpdir" ), "RemoteCopyToTarget.log" ) )
                .contains( "Transferred o.bin" ) );
    }

    @Test
    void cleansTheDestinationFirst() throws Exception
    {
        Path dest = Files.createDirectories( dir.resolve( "board/clean" ) );
        Files.writeString( dest.resolve( "old.txt" ), "old" );
        RemoteCopyToTarget copy = new RemoteCopyToTarget( "127.0.0.1", dest.toString(), "/p/w.txt" );
        copy.cleanupDestination( true );
        copy.execute();

        assertFalse( Files.exists( dest.resolve( "old.txt" ) ) );
        assertTrue( Files.exists( dest.resolve( "w.txt" ) ) );
    }

    @Test
    void asksBeforeReplacingAFileOnTheBoard() throws Exception
    {
        Path dest = Files.createDirectories( dir.resolve( "board/ask" ) );
        Files.writeString( dest.resolve( "w.txt" ), "board" );
        // First No, then Yes, against the same board file; comparing with == works because answer
        // is one of these constants.
        for ( String answer : new String[] { IDialogConstants.NO_LABEL, IDialogConstants.YES_LABEL } )
        {
            RemoteCopyToTarget copy = new RemoteCopyToTarget( "127.0.0.1", dest.toString(), "/p/w.txt" );
            copy.askUserForOverride( true );
            Display display = Display.getDefault();
            // Queued before execute so the press is pending once the question opens; press keeps
            // looking until a button of that label exists.
            display.asyncExec( () -> press( display, answer ) );
            copy.execute();
            assertEquals( answer == IDialogConstants.NO_LABEL ? "board" : "workspace\n", Files.readString( dest.resolve( "w.txt" ) ) );
        }
    }

    /** Presses the button of that label in the dialog, once it is open. */
    private static void press( Display display, String label )
    {
        for ( Shell shell : display.getShells() )
        {
            Button button = find( shell, label );
            if ( button != null )
            {
                button.notifyListeners( SWT.Selection, null );
                return;
            }
        }
        // No button yet: look again in 100 ms, with no limit on the number of tries.
        display.timerExec( 100, () -> press( display, label ) );
    }

    private static Button find( Composite parent, String label )
    {
        for ( Control child : parent.getChildren() )
        {
            // Searches each composite child's subtree in child order, returning the first button
            // whose text equals the label, or null.
            Button button = child instanceof Composite ? find( (Composite) child, label ) : null;
            if ( child instanceof Button && label.equals( ((Button) child).getText() ) )
            {
                return (Button) child;
            }
            if ( button != null )
            {
                return button;
            }
        }
        return null;
    }

    @Test
    void refusesAMissingLocalFile()
    {
        // The missing file is rejected in the constructor, before any connection is made.
        assertThrows( FileNotFoundException.class, () -> new RemoteCopyToTarget( "127.0.0.1", "/tmp", dir.resolve( "none" ).toString() ) );
    }

    @Test
    void copiesFromTheUiThread() throws Exception
    {
        Path dest = dir.resolve( "board/ui" );
        RemoteCopyToTarget copy = new RemoteCopyToTarget( "127.0.0.1", dest.toString(), "/p/w.txt" );
        Display.getDefault().syncExec( copy::execute );
        // The copy started from the UI thread may end after execute returns, so the file is
        // awaited for up to 100 tries of 100 ms.
        for ( int i = 0; i < 100 && !Files.exists( dest.resolve( "w.txt" ) ); i++ )
        {
            Thread.sleep( 100 );
        }
        assertEquals( "workspace\n", Files.readString( dest.resolve( "w.txt" ) ) );
    }
}
