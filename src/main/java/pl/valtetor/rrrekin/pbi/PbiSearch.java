/*
 * Asks the library for books matching both an author and a title, and turns each line of the
 * answer into a PbiBookEntry, in the order received.
 */
package pl.valtetor.rrrekin.pbi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the library's site.
 */
public class PbiSearch {

    /**
     * @return the books whose author contains author and whose title contains title
     * @throws IOException
     *             when the library can't be reached or does not answer 200
     */
    public List<PbiBookEntry> searchByAuthor(final String author, final String title) throws IOException {
	// Both values are percent-encoded as UTF-8, so "żeromski" is sent as "%C5%BCeromski".
	final String query = "search?author=" + URLEncoder.encode(author, StandardCharsets.UTF_8) + "&title="
		+ URLEncoder.encode(title, StandardCharsets.UTF_8);
	final List<PbiBookEntry> books = new ArrayList<PbiBookEntry>();
	try (BufferedReader reader = new BufferedReader(new InputStreamReader(Util.get(query).getInputStream(), StandardCharsets.UTF_8))) {
	    String line;
	    while ((line = reader.readLine()) != null) {
		final String[] fields = line.split("\t");
		// Each line must hold an id, an author and a title separated by tabs. An empty answer
		// gives an empty list, while a line with fewer fields or a non-numeric id throws out of
		// the method.
		books.add(new PbiBookEntry(Integer.parseInt(fields[0]), fields[1], fields[2]));
	    }
	}
	return books;
    }
}
