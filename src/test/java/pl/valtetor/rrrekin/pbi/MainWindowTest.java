/*
 * Runs the real MainWindow against the HTTP server of stubs/LibraryServer.java, which is started
 * once as a separate java process on a free port. Before each test, the stored address is pointed
 * at that server and a fresh MainWindow is shown. Each test drives the windows through AssertJ
 * Swing fixtures and checks what reaches the screen, the preferences and the disk. Failures are
 * produced by pointing the stored address at a port where nothing listens.
 */
package pl.valtetor.rrrekin.pbi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.junit.testcase.AssertJSwingJUnitTestCase;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the real windows against the stand-in library server in stubs/.
 */
public class MainWindowTest extends AssertJSwingJUnitTestCase {

    /**
     * This is the same node Util uses, because both classes are in one package, so writes here
     * change what the windows read.
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(MainWindow.class);
    private static Process server;
    private static String address;
    private DialogFixture window;

    @BeforeClass
    public static void startServer() throws Exception {
	final int port = freePort();
	address = "http://localhost:" + port + "/";
	// Runs the server's source file with the java launcher of the running JDK. The working
	// directory must therefore be the project folder, so that the stubs paths resolve. inheritIO
	// sends the server's output to the test log.
	server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LibraryServer.java", String.valueOf(port)).inheritIO().start();
	// Polls every 200 ms until the server accepts a connection. After 151 failed tries, about 30
	// seconds, the last connection error fails the whole class.
	for (int i = 0;; i++) {
	    try (Socket socket = new Socket("localhost", port)) {
		return;
	    } catch (final Exception ex) {
		if (i > 150) {
		    throw ex;
		}
		Thread.sleep(200);
	    }
	}
    }

    @AfterClass
    public static void stopServer() {
	server.destroy();
    }

    private static int freePort() throws Exception {
	// Port 0 lets the system pick a free port, which is released on return.
	try (ServerSocket socket = new ServerSocket(0)) {
	    return socket.getLocalPort();
	}
    }

    private static void stopLibrary() throws Exception {
	// Nothing listens on the freshly freed port, so every later request fails to connect.
	Util.setLibraryURL(new URL("http://localhost:" + freePort() + "/"));
    }

    @Override
    protected void onSetUp() {
	// Reset for each test, because stopLibrary and the configuration tests change the address and
	// preferences outlive a test.
	PREFS.put("url", address);
	final MainWindow dialog = GuiActionRunner.execute(() -> new MainWindow(new JFrame(), true));
	// Shown through invokeLater so that the modal dialog's setVisible, which returns only when the
	// dialog closes, doesn't block the test thread.
	SwingUtilities.invokeLater(() -> dialog.setVisible(true));
	this.window = WindowFinder.findDialog(MainWindow.class).using(this.robot());
    }

    private static void waitFor(final BooleanSupplier done) {
	Pause.pause(new Condition("done") {
	    @Override
	    public boolean test() {
		// The check runs on the event thread because it reads Swing state; Pause fails the test
		// after 20 seconds.
		return GuiActionRunner.execute(done::getAsBoolean);
	    }
	}, 20000);
    }

    private void search(final String author, final String title) {
	GuiActionRunner.execute(() -> {
	    this.window.textBox("searchAuthor").target().setText(author);
	    this.window.textBox("searchTitle").target().setText(title);
	});
	this.window.button("searchButton").click();
	// Treats the search as finished once the search button is enabled again.
	waitFor(() -> this.window.button("searchButton").target().isEnabled());
    }

    private DialogFixture downloadFirstRow(final File file) {
	this.window.table("resultTable").selectRows(0);
	this.window.button("downloadButton").click();
	final DialogFixture download = WindowFinder.findDialog("download").using(this.robot());
	download.button("saveButton").click();
	final JFileChooserFixture chooser = JFileChooserFinder.findFileChooser().using(this.robot());
	chooser.fileNameTextBox().setText(file.getAbsolutePath());
	chooser.approve();
	return download;
    }

    private void requireFetchError() {
	final JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().withTimeout(20000).using(this.robot());
	pane.requireMessage(Util.GUI_TEXTS.getString("FETCH_ERROR"));
	pane.okButton().click();
    }

    @Test
    public void aboutOpensAndClosesOnItsButton() {
	this.window.menuItem("mAbout").click();
	final DialogFixture about = WindowFinder.findDialog("about").using(this.robot());
	about.button("aboutCloseButton").click();
	about.requireNotVisible();
    }

    @Test
    public void closingStoresTheSizeForTheNextStart() {
	GuiActionRunner.execute(() -> this.window.target().setSize(520, 410));
	this.window.close();
	// The window manager may still take its borders off the size, so what counts is the size at closing.
	final Dimension closed = GuiActionRunner.execute(() -> this.window.target().getSize());
	assertEquals(closed, new Dimension(PREFS.getInt("w", 0), PREFS.getInt("h", 0)));
	// A new MainWindow must open at the size stored at closing.
	assertEquals(closed, GuiActionRunner.execute(() -> new MainWindow(new JFrame(), true).getSize()));
    }

    @Test
    public void searchListsTheBooksMatchingAuthorAndTitle() {
	this.search("żeromski", "");
	this.window.table("resultTable").requireContents(
		new String[][] { { "Stefan Żeromski", "Przedwiośnie", "1" }, { "Stefan Żeromski", "Ludzie bezdomni", "2" } });
	// Matching ignores case and needs both author and title, so "BEZDOMNI" keeps only "Ludzie
	// bezdomni".
	this.search("żeromski", "BEZDOMNI");
	this.window.table("resultTable").requireContents(new String[][] { { "Stefan Żeromski", "Ludzie bezdomni", "2" } });
    }

    @Test
    public void failedSearchShowsFetchErrorAndUnlocksTheInputs() throws Exception {
	stopLibrary();
	this.window.button("searchButton").click();
	this.requireFetchError();
	this.window.button("searchButton").requireEnabled();
	this.window.textBox("searchTitle").requireEnabled();
	this.window.textBox("searchAuthor").requireEditable();
    }

    @Test
    public void downloadSavesTheBookBytes() throws Exception {
	final File file = new File("target/lalka.txt");
	// Deleted first so that a file left by an earlier run can't pass the byte comparison.
	file.delete();
	this.search("prus", "");
	final DialogFixture download = this.downloadFirstRow(file);
	download.label("titleLabel").requireText("\"Lalka\", Bolesław Prus");
	waitFor(() -> download.label("statusLabel").target().getText().equals(
		MessageFormat.format(Util.GUI_TEXTS.getString("SAVED"), file.getAbsoluteFile())));
	assertArrayEquals(Files.readAllBytes(new File("stubs/books/lalka.txt").toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedDownloadShowsFetchErrorAndKeepsTheDialogUsable() throws Exception {
	this.search("prus", "");
	// Stopped after the search so the result table has a row to download.
	stopLibrary();
	final DialogFixture download = this.downloadFirstRow(new File("target/failed.txt"));
	this.requireFetchError();
	download.button("saveButton").requireEnabled();
    }

    @Test
    public void configurationStoresTheAddressForTheNextSearch() {
	// With no stored address, the field must show DEFAULT_URL.
	PREFS.remove("url");
	this.window.menuItem("mFileConfig").click();
	final DialogFixture config = WindowFinder.findDialog("config").using(this.robot());
	config.textBox("urlField").requireText("http://localhost:8080/").setText(address);
	config.button("okButton").click();
	config.requireNotVisible();
	this.search("prus", "");
	// One row for "prus" shows that the search used the address saved through the dialog.
	this.window.table("resultTable").requireRowCount(1);
    }

    @Test
    public void configurationRejectsTextThatIsNotAURL() {
	this.window.menuItem("mFileConfig").click();
	final DialogFixture config = WindowFinder.findDialog("config").using(this.robot());
	config.textBox("urlField").setText("htp//bad");
	config.button("okButton").click();
	config.optionPane().requireMessage("no protocol: htp//bad").okButton().click();
	config.button("cancelButton").click();
	assertEquals(address, Util.getLibraryURL().toString());
    }
}
