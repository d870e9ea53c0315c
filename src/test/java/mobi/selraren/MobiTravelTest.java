/*
 * Starts the app once per class in MicroEmulator's headless runtime, with Java's HTTP proxy
 * properties pointing at a local TravelGuideServer, so the app's requests are answered by that
 * server. Before each test, home() puts the app back on its main list. The tests then drive the
 * app by calling commandAction directly with its own commands or list selections. Replies come on
 * other threads, so results are awaited with eventually(). The tests share the static app and the
 * process-wide proxy properties, which is why withServerDown changes the port only for the steps
 * it runs and then restores it.
 */
package mobi.selraren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import travelguide.TravelGuideServer;

/**
 * Runs MobiTravel in MicroEmulator's headless runtime against the travel guide server stand-in,
 * and drives it through its commands as the phone's keys would.
 */
public class MobiTravelTest {
    /**
     * Text the app shows when a request fails; it is checked both as an alert body and as the text
     * put into the detail forms.
     */
    static final String FAILED = "K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i!";
    /**
     * Alert text after a right answer in either game; wrong answers are checked against the
     * literal passed beside it.
     */
    static final String RIGHT = "\u0110\u00fang";
    /**
     * Assigned once by startPhone and shared by every test here and by ExitTest, which imports it
     * statically.
     */
    static MobiTravel app;

    /**
     * Like Runnable but allowed to throw checked exceptions, so helpers declared to throw
     * Exception can be passed as lambdas to eventually and withServerDown.
     */
    interface Check {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        // Port 0 lets the OS choose a free port; the port actually bound is returned and fed to
        // the proxy property.
        int port = TravelGuideServer.start(0);
        // Set before the MIDlet starts, so its very first connections already go through the local
        // server.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Headless.main(new String[] {"--usesystemclassloader", "mobi.selraren.MobiTravel"});
        // Headless.main may return before the MIDlet shows its first screen, so this waits for a
        // List; app is assigned only afterwards.
        eventually(() -> assertTrue(MobiTravel.instance.display.getCurrent() instanceof List));
        app = MobiTravel.instance;
    }

    /**
     * Each test starts on the main list, once a timed alert of the last one has closed, with the
     * result lists emptied so that only a new reply can fill them.
     */
    @Before
    public void home() throws Exception {
        // An alert with a finite timeout would later switch the display by itself and undo the
        // setCurrent below, so the wait lasts until it closes; a FOREVER alert stays until
        // replaced, so it is let through.
        eventually(() -> assertTrue(!(current() instanceof Alert) || ((Alert) current()).getTimeout() == Alert.FOREVER));
        // Indexes 1 and 2 are the place and tour search sections; each result list sits at [i][1]
        // and is null until a search first builds it.
        for (int appIndex = 1; appIndex <= 2; appIndex++)
            if (app.screens[appIndex][1] != null) {
                ((List) app.screens[appIndex][1]).deleteAll();
                // Paging commands are removed too, so assertCommands only sees the ones a new
                // reply adds.
                app.screens[appIndex][1].removeCommand(app.cmdNext);
                app.screens[appIndex][1].removeCommand(app.cmdPrev);
            }
        // The indexes are reset together with the display, so the app's navigation agrees with the
        // screen shown.
        app.curAppIndex = 0;
        app.curFormIndex = 0;
        app.display.setCurrent(app.screens[0][0]);
        eventually(() -> assertEquals(app.screens[0][0], current()));
    }

    /** Repeats the check until it passes, for at most ten seconds. */
    static void eventually(Check check) throws Exception {
        // Polls every 20 ms until the deadline. For example, a check that fails for 3 s and then
        // passes returns after roughly 150 tries. Past the deadline the last error is rethrown, so
        // the report shows the real assertion.
        for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(20)) {
            try {
                check.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                // A ClassCastException from casting current() is a RuntimeException and is
                // retried; checked exceptions are not caught and fail at once.
                if (System.currentTimeMillis() > end)
                    throw e;
            }
        }
    }

    static Displayable current() {
        return app.display.getCurrent();
    }

    /**
     * Calls the handler on the test thread with the screen on display as source, as a soft key
     * press would.
     */
    static void press(Command command) {
        app.commandAction(command, current());
    }

    /** Selects an entry of the list on display, as the FIRE key does on an implicit list. */
    static void pick(int index) {
        List list = (List) current();
        // The handler reads which entry is selected, so the selection is set before SELECT_COMMAND
        // is sent.
        list.setSelectedIndex(index, true);
        app.commandAction(List.SELECT_COMMAND, list);
    }

    static void assertEntries(Displayable list, String... expected) {
        String[] texts = new String[((List) list).size()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = ((List) list).getString(i);
        assertArrayEquals(expected, texts);
    }

    /** The commands on the screen on display. */
    static void assertCommands(Command... expected) throws Exception {
        // getCommands is reached by reflection; comparing as sets ignores order and duplicates.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList(expected)), new HashSet<>((java.util.List<?>) getCommands.invoke(current())));
    }

    /** Opens entry i of the main list. */
    static void open(int i) throws Exception {
        pick(i);
        // Main list entry i leads to screens[i + 1][0], the first screen of that section.
        eventually(() -> assertEquals(app.screens[i + 1][0], current()));
    }

    static void searchPlaces(String name, int type) throws Exception {
        open(0);
        app.txfSearch_place.setString(name);
        // The type is a choice index; in placeSearchByNameAndType, index 2 finds the dish and
        // index 1 finds nothing.
        app.chgPlaceType.setSelectedIndex(type, true);
        press(app.cmdSearch);
    }

    /**
     * numDay and price are choice indices, not day counts or amounts.
     */
    static void searchTours(String visit, String start, int numDay, int price) throws Exception {
        open(1);
        app.txfSearch_Tour.setString(visit);
        app.txfStartPlace_Tour.setString(start);
        app.chgNumDay.setSelectedIndex(numDay, true);
        app.chgPrice.setSelectedIndex(price, true);
        press(app.cmdSearch);
    }

    /** Starts a game of the flags category, of 5, 10 or 15 questions (count 0, 1 or 2). */
    static void startGame(int game, int count) throws Exception {
        open(2);
        app.chgGame.setSelectedIndex(game, true);
        app.chgNumQuestion.setSelectedIndex(count, true);
        app.chgPlaceType_Game.setSelectedIndex(2, true);
        press(app.cmdStart);
    }

    static int trueAnswer() {
        // Column 0 of the question's row is the right answer's index, 0 to 3; columns 1 and 2
        // onward hold the photo id and title of each item in turn.
        return Integer.parseInt(app.runable.resultAray[app.curQuestion][0]);
    }

    static void assertAlert(String title, String text) throws Exception {
        // Only the text is awaited, since casting retries until an Alert is on display; the title
        // is read once that holds.
        eventually(() -> assertEquals(text, ((Alert) current()).getString()));
        assertEquals(title, current().getTitle());
    }

    static void assertScore(int score, int questions) throws Exception {
        // screens[3][3] is the game's finish screen, whose message gives right answers over the
        // game's total.
        eventually(() -> assertEquals(app.screens[3][3], current()));
        assertEquals("B\u1ea1n tr\u1ea3 l\u1eddi \u0111\u00fang: " + score + " c\u00e2u tr\u00ean t\u1ed5ng s\u1ed1 " + questions + " c\u00e2u h\u1ecfi.", app.finishMessage.getText());
    }

    @Test
    public void startShowsTheMainList() throws Exception {
        assertEquals("Tr\u1ee3 L\u00fd Du L\u1ecbch", current().getTitle());
        assertEntries(current(), "1 - T\u00ecm \u0111\u1ecba \u0111i\u1ec3m", "2 - T\u00ecm tour",
                "3 - Th\u1eed t\u00e0i du l\u1ecbch", "4 - Li\u00ean h\u1ec7");
        assertCommands(app.cmdSelect, app.cmdExit);

        // Paused inside a search and resumed: the main list's commands work again.
        open(0);
        // Pause and resume go through MIDletAccess, the way the emulator's runtime calls the
        // MIDlet.
        MIDletBridge.getMIDletAccess(app).pauseApp();
        MIDletBridge.getMIDletAccess(app).startApp();
        eventually(() -> assertEquals(app.screens[0][0], current()));
        pick(3);
        eventually(() -> assertEquals(app.screens[4][0], current()));
    }

    // The paging rules: "Tiep" only when the server sent the extra row, no "Truoc" on
    // the first page.
    @Test
    public void placeSearchPagesThroughTheSights() throws Exception {
        // An empty name with type 0 matches twelve sights: ten on the first page and two on the
        // second.
        searchPlaces("", 0);
        String[] first = {"V\u1ecbnh H\u1ea1 Long", "Ph\u1ed1 c\u1ed5 H\u1ed9i An", "\u0110\u1ed9ng Phong Nha",
                "Ru\u1ed9ng b\u1eadc thang Sa Pa", "Ch\u1ee3 n\u1ed5i C\u00e1i R\u0103ng", "C\u1ed1 \u0111\u00f4 Hu\u1ebf",
                "Tr\u00e0ng An", "H\u1ed3 Ho\u00e0n Ki\u1ebfm", "M\u0169i N\u00e9", "\u0110\u00e0 L\u1ea1t"};
        eventually(() -> assertCommands(app.cmdBack, app.cmdNext));
        assertEntries(current(), first);

        press(app.cmdNext);
        eventually(() -> assertCommands(app.cmdBack, app.cmdPrev));
        assertEntries(current(), "Nh\u00e0 th\u1edd \u0110\u1ee9c B\u00e0", "B\u00e0 N\u00e0");

        press(app.cmdPrev);
        eventually(() -> assertCommands(app.cmdBack, app.cmdNext));
        assertEntries(current(), first);
    }

    // The name, spaces, '&' and all, and the type reach the search; no match says so.
    @Test
    public void placeSearchByNameAndType() throws Exception {
        searchPlaces("b\u00fan ch\u1ea3 & nem", 2);
        eventually(() -> assertEntries(current(), "B\u00fan ch\u1ea3 & Nem H\u00e0ng M\u00e0nh"));
        assertCommands(app.cmdBack);
        home();
        searchPlaces("b\u00fan ch\u1ea3", 1);
        eventually(() -> assertEntries(current(), "Kh\u00f4ng t\u00ecm th\u1ea5y"));
    }

    @Test
    public void placeDetailShowsItsTextAndPhoto() throws Exception {
        searchPlaces("", 0);
        eventually(() -> assertCommands(app.cmdBack, app.cmdNext));
        pick(1);
        eventually(() -> assertEquals(app.screens[1][2], current()));
        eventually(() -> assertTrue(app.itemPlaceInfo.getText().startsWith("\u0110\u00f4 th\u1ecb c\u1ed5 b\u00ean s\u00f4ng")));
        // The photo arrives after the text, so its width is awaited separately; the server draws
        // square PNGs of the requested size.
        eventually(() -> assertEquals(ServerCaller.IMAGE_SIZE_MEDIUM, app.itemPlaceImage.getImage().getWidth()));
        assertEquals("Ph\u1ed1 c\u1ed5 H\u1ed9i An", app.screens[1][2].getTitle());   // not current(): the 1 ms alert may be up

        press(app.cmdBack);
        eventually(() -> assertEquals(app.screens[1][1], current()));
        press(app.cmdBack);
        eventually(() -> assertEquals(app.screens[1][0], current()));
    }

    @Test
    public void placeWithoutPhotoShowsOnlyItsText() throws Exception {
        searchPlaces("", 0);
        eventually(() -> assertCommands(app.cmdBack, app.cmdNext));
        press(app.cmdNext);
        eventually(() -> assertCommands(app.cmdBack, app.cmdPrev));
        pick(0);
        eventually(() -> assertTrue(app.itemPlaceInfo.getText().startsWith("Nh\u00e0 th\u1edd b\u1eb1ng g\u1ea1ch")));
        assertNull(app.itemPlaceImage.getImage());
    }

    // Every field of the form reaches the search
    @Test
    public void tourSearchFiltersByPlacesStartDaysAndPrice() throws Exception {
        searchTours("Hu\u1ebf, H\u1ed9i An", "\u0110\u00e0 N\u1eb5ng", 2, 3);
        eventually(() -> assertEntries(current(), "Mi\u1ec1n Trung 3 ng\u00e0y"));
        home();
        searchTours("H\u1ea1 Long", "", 3, 5);
        eventually(() -> assertEntries(current(), "Xuy\u00ean Vi\u1ec7t 10 ng\u00e0y"));
    }

    @Test
    public void tourDetailShowsItsText() throws Exception {
        searchTours("", "", 0, 2);
        eventually(() -> assertEntries(current(), "H\u00e0 N\u1ed9i - Sa Pa 4 ng\u00e0y"));
        pick(0);
        eventually(() -> assertTrue(app.itemTourInfo.getText().startsWith("\u0110i t\u00e0u \u0111\u00eam")));
        assertEquals("H\u00e0 N\u1ed9i - Sa Pa 4 ng\u00e0y", current().getTitle());
    }

    // The last question ends the game
    @Test
    public void guessPictureGameCountsRightAnswers() throws Exception {
        startGame(0, 0);
        boolean[] right = {true, false, true, true, false};
        for (int q = 0; q < right.length; q++) {
            final int question = q;
            eventually(() -> {
                assertEquals(question, app.curQuestion);
                assertEquals(app.screens[3][1], current());
                assertEquals(ServerCaller.IMAGE_SIZE_MEDIUM, app.imageGame.getImage().getWidth());
            });
            assertTrue(Arrays.asList("Vi\u1ec7t Nam", "Nh\u1eadt B\u1ea3n", "Ph\u00e1p", "Brazil").contains(app.chgAnswer.getString(3)));
            // (k + 1) % 4 is the next choice, wrapping 3 to 0, so it is never the right one.
            app.chgAnswer.setSelectedIndex(right[q] ? trueAnswer() : (trueAnswer() + 1) % 4, true);
            press(app.cmdOk);
            // After the last question the finish screen replaces the right or wrong alert, so no
            // alert is checked.
            if (q < right.length - 1)
                assertAlert(null, right[q] ? RIGHT : "Sai");
        }
        assertScore(3, 5);
        press(app.cmdFinish);
        eventually(() -> assertEquals(app.screens[3][0], current()));
    }

    // FIRE answers, and "Ket thuc" ends the game early
    @Test
    public void guessPlaceGameAnswersWithTheKeys() throws Exception {
        startGame(1, 1);
        // screens[3][2] is the canvas on which the place game shows its four photos.
        SelectPhoto photos = (SelectPhoto) app.screens[3][2];
        for (int q = 0; q < 3; q++) {
            final int question = q;
            eventually(() -> {
                assertEquals(question, app.curQuestion);
                assertEquals(photos, current());
                assertEquals(SelectPhoto.PREPARE, photos.status);
            });
            if (q == 2)
                break;
            // Paints now so that title and images, checked below, are set.
            photos.serviceRepaints();
            // 2 + 2 * k is the title column of item k in the question's row.
            assertEquals(app.runable.resultAray[q][2 + 2 * trueAnswer()], photos.title);
            for (int i = 0; i < MobiTravel.NUM_ANSWER; i++) {   // square photos cropped to H_SIZE
                assertEquals(SelectPhoto.W_SIZE, photos.images[i].getWidth());
                assertEquals(SelectPhoto.H_SIZE, photos.images[i].getHeight());
            }
            // Each RIGHT moves the frame one step from photo 0, so k presses land on photo k;
            // question 0 is answered right and question 1 one photo past, which is wrong.
            for (int i = 0; i < (q == 0 ? trueAnswer() : (trueAnswer() + 1) % 4); i++)
                photos.keyPressed(photos.getKeyCode(Canvas.RIGHT));
            // Without this, the wait at the loop's top would pass on the old question's PREPARE
            // before the next question is ready.
            photos.status = SelectPhoto.NOTHING;   // the next question's photos set it back
            photos.keyPressed(photos.getKeyCode(Canvas.FIRE));
            assertAlert(null, q == 0 ? RIGHT : "Sai");
        }
        // The loop breaks while question 2 is showing, ending a 10-question game after one right
        // answer out of two.
        press(app.cmdFinish);
        // The total is the game's size, not the number of questions answered.
        assertScore(1, 10);
    }

    // The arrow keys move the frame: left and right in reading order, wrapping around, up and
    // down to the other row of the same column.
    @Test
    public void photoFrameMovesWithTheArrowKeys() throws Exception {
        startGame(1, 0);
        SelectPhoto photos = (SelectPhoto) app.screens[3][2];
        eventually(() -> assertEquals(SelectPhoto.PREPARE, photos.status));
        photos.serviceRepaints();
        // Four photos in two rows of two, starting at 0: UP goes to 2, DOWN back to 0, RIGHT to 1,
        // DOWN to 3, UP to 1, LEFT to 0, LEFT wraps to 3, RIGHT wraps to 0.
        int[] keys = {Canvas.UP, Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.RIGHT};
        int[] frame = {2, 0, 1, 3, 1, 0, 3, 0};
        for (int i = 0; i < keys.length; i++) {
            photos.keyPressed(photos.getKeyCode(keys[i]));
            assertEquals("after key " + i, frame[i], photos.selectedIndex);
        }
    }

    @Test
    public void contactShowsTheAddressAndGoesBack() throws Exception {
        open(3);
        // The contact form's first item holds the text with the address.
        assertTrue(((StringItem) ((Form) current()).get(0)).getText().contains("lienhe@mobitravel.example"));
        press(app.cmdBack);
        eventually(() -> assertEquals(app.screens[0][0], current()));
    }

    // The detail forms show the failure in place
    @Test
    public void unreachableServerFailsDetailsInPlace() throws Exception {
        searchPlaces("", 0);
        eventually(() -> assertCommands(app.cmdBack, app.cmdNext));
        withServerDown(() -> {
            pick(0);
            eventually(() -> assertEquals(FAILED, app.itemPlaceInfo.getText()));
        });
        home();
        searchTours("", "", 0, 0);
        // Indices 0 and 0 match six tours; waiting for all six confirms the reply came before the
        // server is taken down.
        eventually(() -> assertEquals(6, ((List) current()).size()));
        withServerDown(() -> {
            pick(0);
            eventually(() -> assertEquals(FAILED, app.itemTourInfo.getText()));
        });
    }

    // Searches and games show the alert
    @Test
    public void unreachableServerAlertsOnSearchesAndGames() throws Exception {
        withServerDown(() -> {
            open(1);
            press(app.cmdSearch);
            assertAlert("L\u1ed7i", FAILED);
            home();
            startGame(1, 0);
            assertAlert("L\u1ed7i", FAILED);
        });
    }

    /** Runs the steps with the app's proxy pointing at a closed port. */
    static void withServerDown(Check steps) throws Exception {
        // Saved first so that finally restores it even when the steps fail.
        String port = System.getProperty("http.proxyPort");
        // Binding a free port and closing it at once leaves a port with no listener, so the app's
        // connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
