/*
 * Shows a list of PbiBookEntry as a Swing table, one row per book, with localized column headings.
 * The list is kept by reference and read on every call.
 */
package pl.valtetor.rrrekin.pbi.models;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import pl.valtetor.rrrekin.pbi.PbiBookEntry;
import pl.valtetor.rrrekin.pbi.Util;

/**
 * Table of found books: author, title and id.
 */
public class SearchResultModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    /**
     * Resource keys of the headings, in column order; getValueAt must follow the same order.
     */
    private static final String[] COLUMNS = { "AUTHOR", "TITLE", "ID" };

    private List<PbiBookEntry> backingList;

    public SearchResultModel(final List<PbiBookEntry> backingList) {
	this.backingList = backingList;
    }

    /**
     * Fires no event, so call tableChanged afterwards or the table keeps drawing the old rows.
     */
    public void setBackingList(final List<PbiBookEntry> backingList) {
	this.backingList = backingList;
    }

    /**
     * Tells the table that its rows changed.
     */
    public void tableChanged() {
	this.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
	return this.backingList.size();
    }

    @Override
    public int getColumnCount() {
	return COLUMNS.length;
    }

    @Override
    public String getColumnName(final int column) {
	return Util.GUI_TEXTS.getString(COLUMNS[column]);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
	final PbiBookEntry book = this.backingList.get(row);
	switch (column) {
	case 0:
	    return book.getAuthor();
	case 1:
	    return book.getTitle();
	default:
	    // Any column past the title gives the id, boxed as an Integer.
	    return Integer.valueOf(book.getId());
	}
    }
}
