/*
 * Checks how GameScreen.dispatchKey turns a key going down and then up into events for the focused
 * component. Recorder logs each event's kind and code, and the tests compare that log. Phone.press
 * sends the down and then the up, and the logs show that a down yields kind -121 and then -120,
 * and an up yields -122.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/** Phone keys reach the focused component. */
public class KeysTest {
	// Logs the key events it gets; it can hand the focus on at a press.
	static final class Recorder extends Component {
		String log = "";
		Component next;

		public boolean handleInput( Component source, int kind, int code ) {
			// Only kinds -122 to -120 are logged and claimed; any other kind returns false.
			if( kind < -122 || kind > -120 )
				return false;
			log += kind + ":" + code + " ";
			// Moving the focus on -121 lets a test check that the -120 which follows is not sent
			// to the old component.
			if( next != null && kind == -121 )
				Scene.instance.screen.setFocus( next );
			return true;
		}
	}

	GameScreen root;
	Recorder recorder = new Recorder();

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
		recorder.setParent( root );
		root.setFocus( recorder );
	}

	@Test
	public void pressHoldAndReleaseReachTheFocusedComponent() {
		Phone.press( 9 );
		assertEquals( "-121:9 -120:9 -122:9 ", recorder.log );
	}

	@Test
	public void softkeysAreReportedAsSelectAndBack() {
		Phone.press( 1 );
		Phone.press( 24 );
		Phone.press( 25 );
		Phone.press( 26 );
		// Codes 1 and 24 both arrive as 22, and codes 25 and 26 both arrive as 23.
		assertEquals( "-121:22 -120:22 -122:22 -121:22 -120:22 -122:22 -121:23 -120:23 -122:23 -121:23 -120:23 -122:23 ", recorder.log );
	}

	@Test
	public void aSecondKeyReleasesTheHeldOneAndIsDropped() {
		// dispatchKey is called directly so that key 7 is still down when key 8 comes.
		root.dispatchKey( 7, false );
		root.dispatchKey( 8, false );
		root.dispatchKey( 8, true );
		// Key 8's up logs nothing, because the down of 8 only released key 7.
		assertEquals( "-121:7 -120:7 -122:7 ", recorder.log );
	}

	@Test
	public void heldEventIsNotSentWhenThePressMovedTheFocus() {
		Recorder other = new Recorder();
		other.setParent( root );
		recorder.next = other;
		root.dispatchKey( 7, false );
		assertEquals( "-121:7 ", recorder.log );
		assertSame( other, root.focus );
		root.dispatchKey( 7, true );
		assertEquals( "-122:7 ", other.log );
	}

	@Test
	public void downMovesTheFocusThroughAMenu() throws Exception {
		// Reset with no language, the start-up opens a screen whose layout holds the item list as
		// its second child.
		Phone.reset( null, null );
		GameScreen menuRoot = Phone.start();
		TileSet list = (TileSet) menuRoot.currentDialog.layout.childAt( 1 );
		assertSame( list.childAt( 0 ), menuRoot.focus );
		Phone.press( 19 );
		assertSame( list.childAt( 1 ), menuRoot.focus );
		Phone.press( 18 );
		Phone.press( 18 );
		assertSame( list.childAt( 4 ), menuRoot.focus );
	}
}
