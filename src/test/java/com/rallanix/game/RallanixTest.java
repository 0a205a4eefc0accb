/*
 * Drives the game through Phone the way a phone would: each test touches screen points or presses
 * space, draws frames, and then checks the game's state, score, trunks, man and flying pieces. The
 * launch seeds MathUtils' random before the game is built, so its branches come out the same on
 * every run. Several tests stop the trunks with trunkVelocity 0, or set heights and branches by
 * hand, to hit exact edges such as 210 against 210.01.
 */
package com.rallanix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.rallanix.game.Rallanix.GameState;
import com.rallanix.game.Rallanix.Trunk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays the game as the phone does. The world is 480x800 like the screen, with y up; the root's top is at 200. */
@RunWith(RobolectricTestRunner.class)
public class RallanixTest {
	/**
	 * These are screen pixels handed to MotionEvent, so y counts down from the top. MAN is the
	 * man's spot on the left, LEFT and RIGHT move him, LOGO restarts, and SKY is a point away from
	 * the man.
	 */
	static final float[] MAN = {100, 650}, LEFT = {115, 750}, RIGHT = {385, 750}, LOGO = {240, 730}, SKY = {240, 200};

	Phone phone;
	Rallanix game;

	@Before
	public void launch () {
		MathUtils.random.setSeed(2);
		phone = new Phone();
		game = phone.game();
	}

	/**
	 * Drawing one frame after the touch lets the game act on it.
	 */
	void tap (float[] at) {
		phone.touch(at[0], at[1]);
		phone.frame();
	}

	void clearBranches () {
		// Zero leaves a trunk bare, so no move or cut can end the game.
		for (Trunk trunk : game.trunks) trunk.branchLR = 0;
	}

	@Test
	public void launchShowsTheTitleWithEightTrunksAndTheManOnTheLeft () {
		assertEquals(GameState.Start, game.gameState);
		assertEquals(8, game.trunks.length);
		for (int i = 0; i < 8; i++) {
			assertEquals(200 + 100 * i, game.trunks[i].position.y, 0);
			// The lowest three trunks have no branch on side 1, the side the man starts on, so the
			// game cannot end at once.
			if (i <= 2) assertNotEquals(1, game.trunks[i].branchLR);
		}
		assertTrue(game.man_position.x < game.tree_position.x);
	}

	@Test
	public void firstTapStartsAndCutsOnlyOnTheMan () {
		tap(MAN);
		assertEquals(GameState.Running, game.gameState);
		assertEquals(1, game.score);
		assertEquals(1, game.trunkSprites.size);
		// Going back to Start checks that a tap away from the man starts the game without cutting.
		game.gameState = GameState.Start;
		tap(SKY);
		assertEquals(GameState.Running, game.gameState);
		assertEquals(1, game.score);
	}

	@Test
	public void spaceCutsAtMostOnceInATenthOfASecond () throws InterruptedException {
		tap(SKY);
		// Waiting past a tenth of a second lets the first press count.
		Thread.sleep(150);
		phone.frame();
		phone.key(Input.Keys.SPACE, true);
		phone.frame();
		assertEquals(1, game.score);
		phone.key(Input.Keys.SPACE, false);
		// A press straight after falls inside the same tenth of a second, so it cuts nothing.
		phone.key(Input.Keys.SPACE, true);
		phone.frame();
		assertEquals(1, game.score);
		phone.key(Input.Keys.SPACE, false);
		Thread.sleep(150);
		phone.frame();
		phone.key(Input.Keys.SPACE, true);
		phone.frame();
		assertEquals(2, game.score);
	}

	@Test
	public void arrowsMoveTheManAroundTheTree () {
		clearBranches();
		tap(RIGHT);
		assertTrue(game.man_position.x > game.tree_position.x);
		tap(LEFT);
		assertTrue(game.man_position.x < game.tree_position.x);
	}

	@Test
	public void aBranchOnTheMansSideAtTheTopOfHisFrameEndsTheGame () {
		// Stopped trunks keep the heights set by hand.
		game.trunkVelocity = 0;
		tap(MAN);
		clearBranches();
		game.trunks[0].branchLR = 2;
		game.trunks[1].branchLR = 1;
		// With the man on side 1, a side-1 branch at 210.01 does no harm, but at 210 it ends the
		// game.
		game.trunks[1].position.y = 210.01f;
		phone.frame();
		assertEquals(GameState.Running, game.gameState);
		game.trunks[1].position.y = 210;
		phone.frame();
		assertEquals(GameState.GameOver, game.gameState);
		// Pushing keyPressedTime back rules out the key's wait, so only GameOver can hold the
		// score at 1.
		game.keyPressedTime = 1;
		phone.key(Input.Keys.SPACE, true);
		phone.frame();
		assertEquals(GameState.GameOver, game.gameState);
		assertEquals(1, game.score);
	}

	@Test
	public void theLogoRestartsAfterGameOver () {
		clearBranches();
		tap(RIGHT);
		tap(new float[] {380, 650});
		game.trunks[0].branchLR = 2;
		phone.frame();
		tap(MAN);
		assertEquals(GameState.GameOver, game.gameState);
		tap(LOGO);
		assertEquals(GameState.Start, game.gameState);
		assertEquals(0, game.score);
		assertEquals(0, game.trunkSprites.size);
		for (int i = 0; i < 8; i++) assertEquals(200 + 100 * i, game.trunks[i].position.y, 0);
		assertTrue(game.man_position.x < game.tree_position.x);
	}

	@Test
	public void onlyATrunkWithinOneHeightOfTheRootCanBeCut () {
		game.trunkVelocity = 0;
		// This puts the lowest trunk at 300.01, just over one height of 100 above the root at 200,
		// so the tap cuts nothing; at 300 it cuts.
		for (Trunk trunk : game.trunks) trunk.position.y += 100.01f;
		tap(MAN);
		assertEquals(0, game.score);
		assertEquals(0, game.trunkSprites.size);
		for (Trunk trunk : game.trunks) trunk.position.y -= 0.01f;
		tap(MAN);
		assertEquals(1, game.score);
	}

	@Test
	public void aTrunkBelowTheRootGoesOnTopWithABranchNeverOppositeTheOneBelow () {
		// Sixty seeds give the random branch choice many draws.
		for (int seed = 0; seed < 60; seed++) {
			MathUtils.random.setSeed(seed);
			// Trunk 0 sits just under the root's 200, so the next frame moves it on top. Trunk 7's
			// branch is the opposite of trunk 1's, so for seed 0 (trunk 7 on 1) the new top must
			// not get 2.
			for (int i = 0; i < 8; i++) game.trunks[i].position.y = 99.99f + 100 * i;
			game.trunks[0].cutted = true;
			game.trunks[1].branchLR = 2 - seed % 2;
			game.trunks[7].branchLR = 1 + seed % 2;
			phone.frame();
			assertEquals(game.trunks[7].position.y + 100, game.trunks[0].position.y, 0.01f);
			assertNotEquals(2 - seed % 2, game.trunks[0].branchLR);
			assertFalse(game.trunks[0].cutted);
		}
	}

	@Test
	public void aFlyingPieceIsDroppedOnceItLeavesTheWorld () {
		tap(MAN);
		assertEquals(1, game.trunkSprites.size);
		// At x 0.01, the next frame counts the piece as gone.
		game.trunkSprites.first().sprite.setX(0.01f);
		phone.frame();
		assertEquals(0, game.trunkSprites.size);
	}
}
