/*
 * Holds one found book as the search returns it: its numeric id, which the download sends, and its
 * author and title for display.
 */
package pl.valtetor.rrrekin.pbi;

/**
 * One book of a search result.
 */
public class PbiBookEntry {

    private final int id;
    private final String author;
    private final String title;

    public PbiBookEntry(final int id, final String author, final String title) {
	this.id = id;
	this.author = author;
	this.title = title;
    }

    public int getId() {
	return this.id;
    }

    public String getAuthor() {
	return this.author;
    }

    public String getTitle() {
	return this.title;
    }
}
