/*
 * Static helpers shared by the windows and the search. get builds every request from the address
 * stored at that moment, so a change saved in the configuration window applies to the next request
 * without a restart.
 */
package pl.valtetor.rrrekin.pbi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

/**
 * The library's address, kept in the package's preferences node, requests to it, and the texts of
 * the windows.
 */
public final class Util {

    /**
     * Loaded once when the class initializes; a key not in the bundle makes getString throw
     * MissingResourceException.
     */
    public static final ResourceBundle GUI_TEXTS = ResourceBundle.getBundle("pl/valtetor/rrrekin/pbi/gui");

    public static final URL DEFAULT_URL = url("http://localhost:8080/");

    private static final Preferences PREFS = Preferences.userNodeForPackage(Util.class);

    private Util() {
    }

    private static URL url(final String text) {
	try {
	    return new URL(text);
	} catch (final MalformedURLException ex) {
	    // Turns the checked exception into an unchecked one, so a malformed stored address fails
	    // getLibraryURL at run time.
	    throw new IllegalArgumentException(ex);
	}
    }

    /**
     * @return the stored library address, or DEFAULT_URL when none is stored
     */
    public static URL getLibraryURL() {
	return url(PREFS.get("url", DEFAULT_URL.toString()));
    }

    public static void setLibraryURL(final URL url) {
	PREFS.put("url", url.toString());
    }

    /**
     * Sends a GET request for the given path and query, appended to the stored library address.
     * 
     * @return the connection, with an answer of 200
     * @throws IOException
     *             when the connection fails or the answer is not 200
     */
    public static HttpURLConnection get(final String query) throws IOException {
	final HttpURLConnection connection = (HttpURLConnection) new URL(getLibraryURL() + query).openConnection();
	// getResponseCode sends the request, so connection failures surface here as an IOException.
	if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	    throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
	}
	return connection;
    }
}
