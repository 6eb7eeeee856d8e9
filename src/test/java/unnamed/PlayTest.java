/*
 * Plays the game screen through key presses and ticks, and checks the lane's view states, the
 * scoring and the fixed-point maths of Actor and Scene. Positions and factors are 16.16 fixed
 * point: 65536 stands for 1, as the division by 65536.0 in the heading test shows. The throw
 * helpers keep calling Phone.run while gameKit.rolling holds or a result screen is open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The game screen and the maths of the throw. */
public class PlayTest {
	GameScreen root;
	/**
	 * The game screen's nested screen, which holds the pin tiles and the view state.
	 */
	GameScreen lane;

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
	}

	void newGame( int kind ) {
		Phone.newGame( kind );
		lane = root.getNested();
	}

	// Select throws; the ball runs until the pins settle, then its result screen, which select
	// closes at the end of a game alone.
	void throwBall() {
		Phone.press( 22 );
		// The 400-tick bound makes a ball that never settles fail the test instead of hanging it.
		// A result screen of mode 12 waits for select, so the loop presses 22 for it; the others
		// close as the ticks run.
		for( int i = 0; i < 400 && ( root.gameKit.rolling || root.currentDialog.result != null ); i++ ) {
			Phone.run( 1 );
			if( root.currentDialog.result != null && root.currentDialog.result.mode == 12 )
				Phone.press( 22 );
		}
	}

	@Test
	public void aThrowRunsDownTheLaneKnocksPinsAndIsScored() {
		newGame( 0 );
		assertEquals( 19, root.currentDialog.screenId );
		// The view is in state 7 before the throw and 8 while the ball runs. The loop records
		// whether state 9 appears before rolling stops, and state 7 returns once the result screen
		// closes.
		assertEquals( 7, lane.currentState() );
		Phone.press( 22 );
		assertEquals( 8, lane.currentState() );
		boolean flat = false;
		while( root.gameKit.rolling ) {
			Phone.run( 1 );
			flat |= lane.currentState() == 9;
		}
		assertTrue( flat );
		short knocked = root.gameKit.knocked;
		assertTrue( knocked != 0 );
		Board sheet = Scene.activeTeam().board;
		// The sum for frame 0, ball 0 equals the number of set bits in knocked. Each pin tile is
		// hidden exactly where its bit is set.
		assertEquals( Integer.bitCount( knocked ), sheet.sumAt( 0, 0 ) );
		for( int i = 0; i < 10; i++ )
			assertEquals( !Scene.hasFlag( knocked, i ), lane.tiles[i].icon.visible );
		while( root.currentDialog.result != null )
			Phone.run( 1 );
		assertEquals( 7, lane.currentState() );
		assertEquals( 0, root.gameKit.time );
	}

	@Test
	public void aGutterBallKnocksNothing() {
		newGame( 0 );
		// After these twenty presses the throw sets gutter, scores 0 and leaves action 10 on the
		// sheet.
		for( int i = 0; i < 10; i++ )
			Phone.press( 20 );
		for( int i = 0; i < 10; i++ )
			Phone.press( 18 );
		Phone.press( 22 );
		while( root.gameKit.rolling )
			Phone.run( 1 );
		assertTrue( root.gameKit.gutter );
		assertEquals( 0, Scene.activeTeam().board.valueAt( 0, 0 ) );
		assertEquals( 10, Scene.activeTeam().board.action );
	}

	@Test
	public void inAMatchTheTurnPassesAfterEachFrame() {
		newGame( 2 );
		Board match = root.gameKit.board;
		assertEquals( 0, match.current );
		throwBall();
		// The turn passes only at the end of a frame. If the first ball left the turn with player
		// 0, a second ball ends the frame.
		if( match.current == 0 )
			throwBall();
		assertEquals( 1, match.current );
		assertEquals( 1, match.units[0].board.step );
		assertEquals( "P2 to throw", Phone.text( root.currentDialog.hud.label ) );
	}

	@Test
	public void theCupStartsFromItsRackAndTheGameEndsWithTheInfoPanelsButtons() {
		newGame( 1 );
		Scene unit = Scene.activeTeam();
		// 1006 has bits 1, 2, 3, 5, 6, 7, 8 and 9 set and bits 0 and 4 clear. That matches tile 0
		// shown and tile 1 hidden.
		assertEquals( 1006, unit.shownValue );
		assertFalse( lane.tiles[0].icon.visible == false );
		assertFalse( lane.tiles[1].icon.visible );
		Board sheet = unit.board;
		while( !sheet.finished )
			throwBall();
		assertTrue( root.gameKit.board.allDone() );
		assertTrue( root.currentDialog.hud.helper.visible );
	}

	@Test
	public void theHeadingTurnsTheBallsPathThroughTheQuaternion() {
		newGame( 0 );
		Phone.press( 19 );
		Phone.press( 19 );
		// Two presses of 19 give heading 1310, which is 0.02 in 16.16 (65536 × 0.02 ≈ 1310.7).
		assertEquals( 1310, root.gameKit.heading() );
		Phone.press( 22 );
		Phone.run( 10 );
		Vec3 ball = root.gameKit.ball();
		// After 0.5 s at 9 m/s the ball has gone 4.5 m, 0.09 m to the side (heading 0.02).
		assertEquals( -4.5, ball.y / 65536.0, 0.01 );
		assertEquals( 0.527 + 0.09, ball.z / 65536.0, 0.005 );
	}

	@Test
	public void projectToRotatesTheLanesAxis() {
		Actor q = new Actor( 0 );
		// After reset, projectTo with shift 16 leaves the unit y axis as 65536 in y.
		q.reset();
		Vec3 v = new Vec3();
		q.projectTo( v, 16 );
		assertEquals( 65536, v.y );
		// A quarter turn about x: w = x = sqrt(1/2) in 4.28 turns y onto z.
		q.scale = q.extent = 189812531;
		q.projectTo( v, 16 );
		assertEquals( 0, v.x );
		assertEquals( 0, v.y, 2 );
		assertEquals( 65536, v.z, 2 );
	}

	@Test
	public void transformPointAppliesTheMatrixAndItsTranslation() {
		Actor m = new Actor( 0 );
		// Shift 0 gives x = 1 × 65536, so the matrix after init(16) holds 1.0 as 65536.
		m.init( 16 );
		Vec3 v = new Vec3();
		m.transformPoint( v, 1, 2, 3, 0 );
		assertEquals( 65536, v.x );
		m.matrixZ = 2 << 16;
		m.scale = 5;
		m.offset = 6;
		m.radiusSq = 7;
		// With shift 16, the 2.0 entry in matrixZ adds 2 × 2 = 4 to x, and scale, offset and
		// radiusSq add 5, 6 and 7 to x, y and z.
		m.transformPoint( v, 1, 2, 3, 16 );
		assertEquals( 1 + 4 + 5, v.x );
		assertEquals( 2 + 6, v.y );
		assertEquals( 3 + 7, v.z );
	}

	@Test
	public void isVisibleIsTheSphereTouchingTheBox() {
		Scene box = new Scene( 36 );
		box.setFrom( new Vec3() );
		Vec3 top = new Vec3();
		// The box runs from the origin to PIN_HEIGHT on x; the ball's radius squared is BALL². The
		// asserts place the edge of contact between PIN + BALL - 200 and PIN + BALL + 200 on z.
		top.x = Scene.PIN_HEIGHT;
		box.setTo( top );
		Actor ball = new Actor( 2 );
		ball.radiusSq = Scene.mul( Scene.BALL, Scene.BALL );
		ball.position.z = 1000;
		assertTrue( ball.isVisible( box ) );
		ball.position.z = Scene.PIN + Scene.BALL - 200;
		assertTrue( ball.isVisible( box ) );
		ball.position.z = Scene.PIN + Scene.BALL + 200;
		assertFalse( ball.isVisible( box ) );
	}
}
