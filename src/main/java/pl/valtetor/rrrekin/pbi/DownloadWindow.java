/*
 * Downloads one book, by its id, into a file the user picks. The save button opens a file chooser.
 * A SwingWorker then fetches "book?id=" through Util.get off the event thread and copies the body
 * into the file, passing percent progress to the bar through property change events. On the event
 * thread, done shows either the saved path or an error dialog, and then enables the button again.
 * The button stays disabled while a download runs, so a window never runs two at once.
 */
package pl.valtetor.rrrekin.pbi;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Downloads one book into a file that the user chooses.
 */
public class DownloadWindow extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Sent to the server as the book's id; the title is only shown.
     */
    private final int id;
    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel statusLabel = new JLabel(" ");
    private final JButton downloadButton = new JButton(Util.GUI_TEXTS.getString("DOWNLOAD"));

    public DownloadWindow(final Dialog owner, final boolean modal, final int id, final String title) {
	super(owner, title, modal);
	this.id = id;
	this.setName("download");
	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	final JLabel titleLabel = new JLabel(title);
	titleLabel.setName("titleLabel");
	this.progressBar.setName("downloadProgressBar");
	this.statusLabel.setName("statusLabel");
	this.downloadButton.setName("saveButton");
	this.downloadButton.addActionListener(evt -> this.downloadButtonActionPerformed());
	final JButton closeButton = new JButton(Util.GUI_TEXTS.getString("CLOSE"));
	closeButton.setName("closeButton");
	closeButton.addActionListener(evt -> this.dispose());
	final JPanel buttons = new JPanel();
	buttons.add(this.downloadButton);
	buttons.add(closeButton);
	final JPanel content = new JPanel(new GridLayout(0, 1, 5, 5));
	content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	content.add(titleLabel);
	content.add(this.progressBar);
	content.add(this.statusLabel);
	content.add(buttons);
	this.add(content);
	this.pack();
    }

    private void downloadButtonActionPerformed() {
	final JFileChooser chooser = new JFileChooser();
	// Cancelling the chooser leaves the window unchanged and starts nothing.
	if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
	    return;
	}
	final File file = chooser.getSelectedFile();
	this.downloadButton.setEnabled(false);
	this.progressBar.setValue(0);
	this.statusLabel.setText(" ");
	final SwingWorker<Void, Void> loader = new SwingWorker<Void, Void>() {

	    @Override
	    protected Void doInBackground() throws Exception {
		final HttpURLConnection connection = Util.get("book?id=" + DownloadWindow.this.id);
		// This is -1 when the server sends no length; the bar then stays at 0, because done
		// doesn't fill it.
		final long length = connection.getContentLengthLong();
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
		    final byte[] buffer = new byte[8192];
		    long received = 0;
		    int count;
		    // The loop ends when read returns -1 at the end of the body.
		    while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
			received += count;
			if (length > 0) {
			    // For example, 4096 of 8192 bytes gives 50. The long arithmetic keeps 100 *
			    // received from overflowing an int on files over about 21 MB.
			    this.setProgress((int) (100 * received / length));
			}
		    }
		}
		return null;
	    }

	    @Override
	    protected void done() {
		try {
		    // get rethrows any failure of doInBackground wrapped in an ExecutionException, so a
		    // failed connection or write ends in the error dialog.
		    this.get();
		    DownloadWindow.this.statusLabel.setText(MessageFormat.format(Util.GUI_TEXTS.getString("SAVED"), file));
		    // Repacks so the window grows to fit the file path in the status text.
		    DownloadWindow.this.pack();
		} catch (final Exception ex) {
		    JOptionPane.showMessageDialog(DownloadWindow.this, Util.GUI_TEXTS.getString("FETCH_ERROR"), ex.getLocalizedMessage(),
			    JOptionPane.ERROR_MESSAGE);
		}
		// Reached on success and failure alike, so the window can be used again.
		DownloadWindow.this.downloadButton.setEnabled(true);
	    }
	};
	loader.addPropertyChangeListener(evt -> {
	    if ("progress".equals(evt.getPropertyName())) {
		// Progress events arrive on the event thread, so the bar can be set directly.
		this.progressBar.setValue((Integer) evt.getNewValue());
	    }
	});
	loader.execute();
    }
}
