package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** J7 the game screen, J8 the score sheets, J15 the maths. */
public class PlayTest {
	GameScreen root;

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
	}

	@Test
	public void aThrowDownTheMiddleKnocksPinsAndIsScored() {
		root.runAction( 87 );
		assertEquals( 19, root.currentDialog.screenId );
		GameScreen lane = root.getNested();
		assertEquals( 7, lane.currentState() );
		Phone.press( 22 );
		assertEquals( 8, lane.currentState() );
		int flat = 0;
		for( int i = 0; i < 200 && root.gameKit.rolling; i++ ) {
			Phone.run( 1 );
			if( i % 5 == 0 ) { Scene t = lane.tiles[0]; Vec3 b = root.gameKit.ball(); System.out.println( i + " ball " + b.x + "," + b.y + "," + b.z + " v " + root.gameKit.body.velocity.y + " box " + t.boundsMin.x + "," + t.boundsMin.y + "," + t.boundsMin.z + " .. " + t.boundsMax.x + "," + t.boundsMax.y + "," + t.boundsMax.z + " r2 " + root.gameKit.body.radiusSq ); }
			if( lane.currentState() == 9 && flat == 0 )
				flat = i;
		}
		assertTrue( flat > 0 );
		Board sheet = Scene.activeTeam().board;
		System.out.println( "knocked " + Integer.toBinaryString( root.gameKit.knocked ) + " grid " + sheet.valueAt( 0, 0 ) + " action " + sheet.action );
		assertTrue( root.gameKit.knocked != 0 );
	}
}
