package unnamed;

import static org.junit.Assert.*;

import engine.Engine;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Submitting a score and the global scoreboard, through the score server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {
	/**
	 * One server for the whole class, so scores submitted in one test are still there in the later
	 * ones.
	 */
	private static ScoreServer server;

	@BeforeClass
	public static void startGame() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reports for the proxy
		// setting.
		server = new ScoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Game.start();
		Game.toMainMenu(false);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void a_submitsTheWinsAndKeepsThemOnThePhone() throws Exception {
		ScoreSubmitForm form = winAndOpenTheForm();
		fill(form, "", "ann@example.org");
		// An empty name is refused: the form appends the message as its last item and sends
		// nothing.
		press(form, "okCommand");
		assertEquals("Please fill in name and e-mail\n", ((StringItem) form.get(form.size() - 1)).getText());
		assertTrue(server.scores().isEmpty());

		fill(form, "Ann", "ann@example.org");
		press(form, "okCommand");
		shows(Engine.introScreen);
		assertEquals(2, Engine.model.state);
		List<String[]> scores = server.scores();
		assertEquals(1, scores.size());
		assertArrayEquals(new String[] { "Ann", "ann@example.org", "1" }, scores.get(0));

		// Zeroing the count and then seeing 1 after the menu item shows the win was read back from
		// the phone rather than kept in memory.
		BattleScreen.totalWins = 0;
		Game.menuItem(4);
		assertEquals(1, BattleScreen.totalWins);
		Game.key('#');
	}

	@Test
	public void b_cancelGoesBackToTheMenuAndSendsNothing() throws Exception {
		ScoreSubmitForm form = winAndOpenTheForm();
		press(form, "cancelCommand");
		shows(Engine.introScreen);
		assertEquals(2, Engine.model.state);
		// Still only Ann's row from test a, so cancelling sent no request.
		assertEquals(1, server.scores().size());
	}

	@Test
	public void c_theScoreboardShowsTheServersRowsAndTheRank() throws Exception {
		// Scores 2 to 7 all beat Ann's 1, so the board lists p7-7 first, and Ann, still the
		// phone's player, ranks 7 and comes last in entries[7], after the rank line in entries[0].
		for (int i = 2; i <= 7; i++) {
			submit("p" + i, String.valueOf(i));
		}
		GlobalScoreScreen board = openTheScoreboard();
		waitFor(() -> ((Integer) Game.get(board, "entryCount")) > 0
				&& ((String) Game.get(board, "responseText")).indexOf("~~") < 0);
		String[] entries = (String[]) Game.get(board, "entries");
		assertEquals("your rank is: 7", entries[0]);
		assertEquals("p7-7", entries[1]);
		assertEquals("Ann-1", entries[7]);
		// Scrolling down must change the drawn image and scrolling back up must restore it pixel
		// for pixel.
		int[] first = Game.pixels();
		Game.key(Game.DOWN);
		assertFalse(Arrays.equals(first, Game.pixels()));
		Game.key(Game.UP);
		assertArrayEquals(first, Game.pixels());
		Game.key('#');
		assertSame(Engine.model, Game.get(GameCanvas.class, "controller"));
	}

	@Test
	public void d_withoutTheServerTheScoreboardWaitsAndStillGoesBack() throws Exception {
		// With the server gone, the scoreboard request cannot succeed.
		server.stop();
		GlobalScoreScreen board = openTheScoreboard();
		waitFor(() -> board.errorState == 2);
		assertEquals(2, board.errorState);
		assertEquals(0, Game.get(board, "entryCount"));
		Game.key('#');
		assertSame(Engine.model, Game.get(GameCanvas.class, "controller"));
	}

	@Test
	public void e_theRankLineAndTheRowsAreReadWithAndWithoutAComma() throws Exception {
		// The first two answers must draw the same board: a comma in the rank segment or in a row
		// leaves the picture unchanged, and only the text of the first segment changes it.
		int[] plain = scoreboard("your rank is:--~~bob-7~~{2");
		assertArrayEquals(plain, scoreboard("12,5~~bob,bob@example.org-7~~{2"));
		assertFalse(Arrays.equals(plain, scoreboard("first~~bob-7~~{2")));
	}

	/** The pixels of a scoreboard that received the given answer. */
	private static int[] scoreboard(final String answer) {
		// 240 by 320 matches the screen size that Launcher gives the emulator.
		final int[] pixels = new int[240 * 320];
		Game.run(() -> {
			try {
				GlobalScoreScreen board = new GlobalScoreScreen(Engine.model);
				Game.set(board, "responseText", answer);
				// parseScores is private, so it is called through reflection after the answer is
				// planted in responseText.
				Method parse = GlobalScoreScreen.class.getDeclaredMethod("parseScores");
				parse.setAccessible(true);
				parse.invoke(board);
				board.init();
				Engine.font.setStyle(2);
				board.getBuffer().getRGB(pixels, 0, 240, 0, 0, 240, 320);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return pixels;
	}

	private static GlobalScoreScreen openTheScoreboard() {
		Game.menuItem(5);
		assertEquals(5, Engine.model.state);
		Game.key(Game.LEFT_SOFT);
		return (GlobalScoreScreen) Game.get(Engine.model, "helpScreen");
	}

	private static ScoreSubmitForm winAndOpenTheForm() {
		final BattleScreen battle = Game.battle(2);
		Game.run(() -> {
			for (int i = 0; i < battle.regions.length; i++) {
				battle.regions[i][1] = 0;
			}
		});
		Game.until(() -> (Boolean) Game.get(battle, "showResult"), 100);
		Game.key(Game.LEFT_SOFT);
		shows(Engine.instance.canvas);
		return Engine.instance.canvas;
	}

	private static void fill(ScoreSubmitForm form, String name, String email) {
		((TextField) Game.get(form, "nameField")).setString(name);
		((TextField) Game.get(form, "emailField")).setString(email);
	}

	private static void press(final ScoreSubmitForm form, String command) {
		final Command pressed = (Command) Game.get(form, command);
		Game.run(() -> form.commandAction(pressed, form));
	}

	/** Waits until the phone shows the given screen. */
	private static void shows(Object screen) {
		waitFor(() -> Engine.display.getCurrent() == screen);
		assertSame(screen, Engine.display.getCurrent());
	}

	/** Lets the game run, ten seconds at most, until done. */
	private static void waitFor(BooleanSupplier done) {
		// 500 rounds of one frame plus 20 ms is about ten seconds; a timeout returns quietly, so
		// callers assert the condition afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Game.frames(1);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void submit(String name, String score) throws Exception {
		// The host name needs no DNS, since the proxy setting sends the request to the local
		// server, and the player's name doubles as the e-mail's local part.
		InputStream in = new URL("http://scores.example/backend/scoresubmission.asp?game=World_Domination&name=" + name
				+ "&score=" + score + "&series=N60&email=" + name + "%40example.org").openStream();
		in.close();
	}
}
