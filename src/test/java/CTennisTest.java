/*
 * Each test builds a fresh AppletViewer, which runs init() and start() on its CTennis, and then
 * plays the game with key and drag events handled on the AWT event thread. Because the game thread
 * moves on by itself, results are polled with waitFor rather than read once. The helpers ball and
 * score halt the thread, write the fields and call start() again. close() halts and disposes after
 * every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts CTennis through the stand-in host and plays it with AWT key and drag events, which reach
 * keyDown and mouseDrag as a user's do. A test that sets the game's fields stops its thread first.
 */
public class CTennisTest {

AppletViewer viewer;
/**
 * The viewer's applet; tests read and write its fields directly.
 */
CTennis game;

@Before
public void open() {
		viewer = new AppletViewer();
		game = viewer.applet;
}

@After
public void close() throws Exception {
		// Ending the game thread here keeps it from running on into the next test.
		halt();
		viewer.dispose();
}

@Test
public void startScreenRunsAndBackgroundClipPlaysFromCodeBase() throws Exception {
		waitFor(() -> game.gameTime > 0.2);
		assertEquals(0, game.gameState);
		assertEquals(0, game.screen);
		// openStream throws if a clip is not found at the code base, which fails the test.
		for (String name : new String[] {"sl.au", "bat.au", "base.au"}) {
				new URL(game.getCodeBase(), name).openStream().close();
		}
		assertNotNull(game.soundSl);
		assertNotNull(game.soundBat);
		assertNotNull(game.soundBase);
		// sl.au plays at the first step and again when silentTime has run out
		waitFor(() -> game.lastSoundTime > game.soundDelay);
}

@Test
public void f1OpensHelpAndF2GoesBack() throws Exception {
		key(KeyEvent.VK_F1);
		assertEquals(1, game.screen);
		key(KeyEvent.VK_F2);
		assertEquals(0, game.screen);
}

@Test
public void digitsChooseOpponentOnHelpScreenOnly() throws Exception {
		// On the start screen the digit is ignored and opponent stays 3; after F1 each digit from
		// 1 to 5 sets it.
		type("5");
		assertEquals(3, game.opponent);
		key(KeyEvent.VK_F1);
		for (int i = 1; i <= 5; i++) {
				type("" + i);
				assertEquals(i, game.opponent);
		}
}

@Test
public void nameIsTypedAfterF3AndHoldsTwelveCharacters() throws Exception {
		key(KeyEvent.VK_F1);
		key(KeyEvent.VK_F3);
		type("Ann Lee");
		assertEquals("Ann Lee", game.playerName);
		// While a name is typed, the space goes into the name instead of starting play.
		assertEquals(0, game.gameState);
		key(KeyEvent.VK_LEFT);
		assertEquals("Ann Le", game.playerName);
		// "Ann Le" has 6 characters, and "abcde" fills it to 11; "f" makes 12, and each later
		// letter replaces the twelfth, so "j" ends the name.
		type("abcdefghij");
		assertEquals("Ann Leabcdej", game.playerName);
		key(KeyEvent.VK_F1);
		assertEquals(0, game.nameMode);
		assertEquals("Ann Leabcdej", game.playerName);
}

@Test
public void spaceStartsPlayAndDragMovesRightBatInsideItsField() throws Exception {
		double leftBatX = game.batX[0];
		type(" ");
		assertEquals(1, game.gameState);
		waitFor(() -> game.ballState == 1);
		waitFor(() -> game.batX[0] != leftBatX);
		drag(600, 300);
		waitFor(() -> game.batX[1] == 600 && game.batY[1] == 300);
		// The point lies outside the right bat's field, so the bat is clamped to its minimum x and
		// y.
		drag(100, 10);
		waitFor(() -> game.batX[1] == game.batMinX[1] && game.batY[1] == game.batMinY);
}

@Test
public void gatesScoreForTheOtherSideAndWallsBesideThemBounce() throws Exception {
		// At x 45 and y 250 the ball moving left enters the left gate and scores for the player
		// (setScores[1]); at y 100 it meets the wall instead.
		ball(45, 250, -300);
		waitFor(() -> game.setScores[1][0] == 1);
		ball(755, 250, 300);
		waitFor(() -> game.setScores[0][0] == 1);
		ball(55, 100, -300);
		waitFor(() -> game.ballVX > 0);
		ball(745, 400, 300);
		waitFor(() -> game.ballVX < 0);
		assertEquals(1, game.setScores[0][0]);
		assertEquals(1, game.setScores[1][0]);
		assertEquals(1, game.ballState);
}

@Test
public void setEndsTwoPointsClearAndThirdSetWonEndsMatch() throws Exception {
		// Seven to six is only one ahead, so setIndex must stay 0 for 0.2 s of game time.
		score(0, 7, 6);
		double from = game.gameTime;
		waitFor(() -> game.gameTime > from + 0.2);
		assertEquals(0, game.setIndex);
		score(0, 8, 6);
		waitFor(() -> game.setIndex == 1);
		// the set's banner shows while timeSinceServe is below serveDelay
		assertEquals(0, game.lastSetIndex);
		assertTrue(game.timeSinceServe < game.serveDelay);
		score(1, 0, 7);
		waitFor(() -> game.setIndex == 2);
		score(2, 0, 7);
		waitFor(() -> game.setIndex == 3);
		// Two sets for the player do not end the match.
		assertEquals(1, game.gameState);
		score(3, 0, 7);
		waitFor(() -> game.gameState == -1);
		assertEquals(3, game.setWins[1]);
		assertEquals(3, game.setIndex);
}

@Test
public void spaceAfterMatchWaitsThenRestartsKeepingOpponentAndName() throws Exception {
		halt();
		game.gameState = -1;
		game.timeSinceServe = 0;
		game.screen = 1;
		game.setIndex = 2;
		game.setScores[1][0] = game.setScores[1][1] = game.setScores[1][2] = 7;
		game.opponent = 5;
		game.playerName = "Bo";
		game.start();
		// With timeSinceServe at 0, the space is ignored after the match.
		type(" ");
		assertEquals(-1, game.gameState);
		halt();
		game.timeSinceServe = game.serveDelay;
		game.start();
		waitFor(() -> game.timeSinceServe > game.serveDelay);
		type(" ");
		assertEquals(0, game.gameState);
		assertEquals(0, game.screen);
		assertEquals(0, game.setIndex);
		assertEquals(0, game.setScores[1][1]);
		assertEquals(5, game.opponent);
		assertEquals("Bo", game.playerName);
		// Start-screen space now begins a new match.
		type(" ");
		assertEquals(1, game.gameState);
}

@Test
public void stopEndsGameThreadAndStartGoesOn() throws Exception {
		type(" ");
		assertFalse(halt().isAlive());
		double time = game.gameTime;
		game.start();
		waitFor(() -> game.gameTime > time);
		assertEquals(1, game.gameState);
}

/** Puts a ball in play at (x, y), moving across at vx. */
void ball(double x, double y, double vx) throws Exception {
		halt();
		game.gameState = 1;
		game.ballState = 1;
		game.ballX = x;
		game.ballY = y;
		game.ballVX = vx;
		game.ballVY = 0;
		game.start();
}

/** Sets the score of a set in play, with no ball and timeSinceServe past serveDelay. */
void score(int set, int computer, int player) throws Exception {
		halt();
		game.gameState = 1;
		game.ballState = -1;
		// Twice serveDelay makes sure the serve wait is over when the thread resumes.
		game.timeSinceServe = 2*game.serveDelay;
		game.setIndex = set;
		game.setScores[0][set] = computer;
		game.setScores[1][set] = player;
		game.start();
}

/** Stops the game thread and returns it once it has ended. */
Thread halt() throws Exception {
		// Taken before stop() so the same thread is joined and returned.
		Thread runner = game.runner;
		game.stop();
		if (runner != null) {
				// Waits at most 5 s, and returns anyway if the thread is still running.
				runner.join(5000);
		}
		return runner;
}

void key(int code) throws Exception {
		press(code, KeyEvent.CHAR_UNDEFINED);
}

void type(String text) throws Exception {
		for (char ch : text.toCharArray()) {
				press(KeyEvent.VK_UNDEFINED, ch);
		}
}

void press(int code, char ch) throws Exception {
		// invokeAndWait returns only after the event is handled, so the next assertion sees its
		// effect.
		EventQueue.invokeAndWait(() -> game.dispatchEvent(
				new KeyEvent(game, KeyEvent.KEY_PRESSED, 0, 0, code, ch)));
}

void drag(int x, int y) throws Exception {
		EventQueue.invokeAndWait(() -> game.dispatchEvent(new MouseEvent(
				game, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 0, false)));
}

static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 10 ms, about 5 s in all; the final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
				Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
}

}
