/*
 * Shows a modal book-search dialog. The author and title fields drive a background search through
 * PbiSearch, whose list of PbiBookEntry fills a SearchResultModel table, and a selected row opens
 * a DownloadWindow for its id. Window size and the widths of the first two columns are read from
 * user Preferences in the constructor and written back on windowClosing, under the keys w, h, c1
 * and c2. While a search runs, the inputs and table are locked and the progress bar is
 * indeterminate; done() on the event thread unlocks them. The File menu opens ConfigWindow or
 * exits, and Help opens About.
 */
package pl.valtetor.rrrekin.pbi;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pl.valtetor.rrrekin.pbi.models.SearchResultModel;

/**
 * Main window implementation.
 * 
 */
public class MainWindow extends javax.swing.JDialog {

    /**
     * The gui bundle, loaded once in Util for all windows. A key missing from it makes getString throw
     * MissingResourceException when that component is built.
     */
    private static final ResourceBundle guiTexts = Util.GUI_TEXTS;

    /**
     * Creates new form MainWindow.
     * 
     * @param parent
     *            parent frame
     * @param modal
     *            modality
     */
    public MainWindow(final java.awt.Frame parent, final boolean modal) {
	// Field initializers such as resultTableModel run right after this super call and before the
	// rest of the constructor, so initComponents can already bind the table to a non-null model.
	super(parent, modal);
	final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	// Missing keys fall back to 400 by 300 pixels; the preferred size is set before initComponents
	// so that its final pack() sizes the window to the saved dimensions.
	final Dimension preferredDimension = new Dimension(prefs.getInt("w", 400), prefs.getInt("h", 300));
	this.setPreferredSize(preferredDimension);
	this.initComponents();
	// Column widths can only be restored after initComponents, because the table gets its model
	// and columns there; this needs the model to report at least two columns.
	this.resultTable.getColumnModel().getColumn(0).setPreferredWidth(prefs.getInt("c1", 150));
	this.resultTable.getColumnModel().getColumn(1).setPreferredWidth(prefs.getInt("c2", 150));
	// Pressing Enter in the dialog, including in either search field, fires the search button.
	this.getRootPane().setDefaultButton(this.searchButton);
    }

    /**
     * Create and init GUI.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
	// A new searcher is created per window, and it is only called from the SwingWorker below, off
	// the event thread.
	this.pbiSearcher = new PbiSearch();

	this.searchAuthor = new JTextField();
	this.searchButton = new JButton();
	this.jScrollPane1 = new JScrollPane();
	this.resultTable = new JTable();
	this.searchTitle = new JTextField();
	this.jLabel2 = new JLabel();
	this.jLabel3 = new JLabel();
	this.progressBar = new JProgressBar();
	this.downloadButton = new JButton();
	this.jMenuBar1 = new JMenuBar();
	this.mFile = new JMenu();
	this.mFileConfig = new JMenuItem();
	this.mFileExit = new JMenuItem();
	this.mEdit = new JMenu();
	this.mHelp = new JMenu();
	this.mAbout = new JMenuItem();

	// Disposing rather than exiting means that closing by the frame button ends the program only
	// when another listener, such as the one added in main, calls System.exit.
	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	this.addWindowListener(new java.awt.event.WindowAdapter() {
	    @Override
	    public void windowClosing(final java.awt.event.WindowEvent evt) {
		MainWindow.this.formWindowClosing(evt);
	    }
	});

	this.searchAuthor.setName("searchAuthor"); // NOI18N

	this.searchButton.setText(guiTexts.getString("SEARCH")); // NOI18N
	this.searchButton.setName("searchButton");
	this.searchButton.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(final java.awt.event.ActionEvent evt) {
		MainWindow.this.searchButtonActionPerformed(evt);
	    }
	});

	this.jScrollPane1.setName("jScrollPane1"); // NOI18N

	// The model wraps the searchResult list from the field initializer; later searches swap its
	// backing list rather than replacing the model.
	this.resultTable.setModel(this.resultTableModel);
	this.resultTable.setName("resultTable");
	this.resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	this.resultTable.addMouseListener(new java.awt.event.MouseAdapter() {
	    @Override
	    public void mouseClicked(final java.awt.event.MouseEvent evt) {
		MainWindow.this.resultTableMouseClicked(evt);
	    }
	});
	this.jScrollPane1.setViewportView(this.resultTable);

	this.searchTitle.setName("searchTitle"); // NOI18N

	this.jLabel2.setText(guiTexts.getString("AUTHOR")); // NOI18N
	this.jLabel2.setName("jLabel2"); // NOI18N

	this.jLabel3.setText(guiTexts.getString("TITLE")); // NOI18N
	this.jLabel3.setName("jLabel3"); // NOI18N

	this.progressBar.setName("progressBar"); // NOI18N

	this.downloadButton.setText(guiTexts.getString("DOWNLOAD")); // NOI18N
	this.downloadButton.setName("downloadButton");
	this.downloadButton.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(final java.awt.event.ActionEvent evt) {
		MainWindow.this.downloadButtonActionPerformed(evt);
	    }
	});

	this.jMenuBar1.setName("jMenuBar1");

	this.mFile.setText(guiTexts.getString("M_FILE")); // NOI18N
	this.mFile.setName("mFile");

	this.mFileConfig.setText(guiTexts.getString("M_FILE_CONFIG")); // NOI18N
	this.mFileConfig.setName("mFileConfig");
	this.mFileConfig.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(final java.awt.event.ActionEvent evt) {
		MainWindow.this.mFileConfigActionPerformed(evt);
	    }
	});
	this.mFile.add(this.mFileConfig);

	this.mFileExit.setText(guiTexts.getString("M_FILE_EXIT")); // NOI18N
	this.mFileExit.setName("mFileExit");
	this.mFileExit.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(final java.awt.event.ActionEvent evt) {
		MainWindow.this.mFileExitActionPerformed(evt);
	    }
	});
	this.mFile.add(this.mFileExit);

	this.jMenuBar1.add(this.mFile);

	this.mEdit.setText(guiTexts.getString("M_EDIT")); // NOI18N
	this.mEdit.setName("mConfig");
	this.jMenuBar1.add(this.mEdit);

	this.mHelp.setText(guiTexts.getString("HELP")); // NOI18N
	this.mHelp.setName("mHelp");

	this.mAbout.setText(guiTexts.getString("ABOUT")); // NOI18N
	this.mAbout.setName("mAbout");
	this.mAbout.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(final java.awt.event.ActionEvent evt) {
		MainWindow.this.mAboutActionPerformed(evt);
	    }
	});
	this.mHelp.add(this.mAbout);

	this.jMenuBar1.add(this.mHelp);

	this.setJMenuBar(this.jMenuBar1);

	// The layout stacks the author row, the title row with the search button, the progress bar,
	// the scrollable table and a right-aligned download button; the progress bar, table and author
	// field stretch with the width, and only the table grows vertically.
	final GroupLayout layout = new GroupLayout(this.getContentPane());
	this.getContentPane().setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(
		layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(
				layout.createParallelGroup(Alignment.LEADING)
					.addComponent(this.progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(this.jScrollPane1)
					.addGroup(
						layout
							.createSequentialGroup()
							.addGroup(
								layout.createParallelGroup(Alignment.LEADING).addComponent(this.jLabel2).addComponent(this.jLabel3))
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(
								layout.createParallelGroup(Alignment.LEADING).addComponent(this.searchTitle)
									.addComponent(this.searchAuthor, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE))
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(this.searchButton))
					.addGroup(
						Alignment.TRAILING,
						layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(this.downloadButton)))
			.addContainerGap()));
	layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(
		layout
			.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.searchAuthor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(this.jLabel2))
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(
				layout
					.createParallelGroup(Alignment.BASELINE)
					.addComponent(this.searchTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(this.searchButton).addComponent(this.jLabel3))
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(this.progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(this.downloadButton).addContainerGap()));

	// pack() lays the window out at the preferred size set in the constructor.
	this.pack();
    }

    private void mFileConfigActionPerformed(final ActionEvent evt) {
	// The dialog is modal, so setVisible blocks until ConfigWindow closes; setLocationRelativeTo
	// runs after setLocationByPlatform and sets an explicit position, so the window is centred on
	// this one.
	final ConfigWindow dialog = new ConfigWindow(this, true);
	dialog.setLocationByPlatform(true);
	dialog.setLocationRelativeTo(this);
	dialog.setVisible(true);
    }

    private void mFileExitActionPerformed(final ActionEvent evt) {
	// Sizes are saved only in formWindowClosing, and dispose does not fire windowClosing, so
	// leaving through this item keeps the sizes stored earlier.
	this.setVisible(false);
	this.dispose();
	System.exit(0);
    }

    private void searchButtonActionPerformed(final java.awt.event.ActionEvent evt) {
	// Inputs are locked for the whole search so that a second search cannot start and the query
	// cannot change before done() unlocks them; the author field is made read-only while the title
	// field and table are disabled.
	this.progressBar.setIndeterminate(true);
	this.searchButton.setEnabled(false);
	this.searchAuthor.setEditable(false);
	this.searchTitle.setEnabled(false);
	this.resultTable.setEnabled(false);

	// do search in background
	final SwingWorker<List<PbiBookEntry>, Void> searcher = new SwingWorker<List<PbiBookEntry>, Void>() {

	    @Override
	    protected List<PbiBookEntry> doInBackground() throws Exception {
		// Runs on a worker thread and reads both text fields from there; the user cannot change
		// either field at this point because of the locking above.
		return MainWindow.this.pbiSearcher.searchByAuthor(MainWindow.this.searchAuthor.getText(), MainWindow.this.searchTitle.getText());
	    }

	    @Override
	    protected void done() {
		try {
		    // get() wraps any exception from doInBackground in an ExecutionException, so its cause
		    // carries the searcher's own error; on failure searchResult keeps the previous
		    // search's list, which is set back on the model below.
		    MainWindow.this.searchResult = this.get();
		} catch (final Exception ex) {
		    // The localized FETCH_ERROR text is the message body, and the exception text becomes
		    // the dialog title, with its cause's text on a second line when there is one.
		    JOptionPane.showMessageDialog(null, MainWindow.guiTexts.getString("FETCH_ERROR"), ex.getCause() == null ? ex.getLocalizedMessage() : ex.getLocalizedMessage() + "\n"
			    + ex.getCause().getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		// Runs whether or not the search succeeded, so the controls are always unlocked again.
		MainWindow.this.resultTableModel.setBackingList(MainWindow.this.searchResult);
		MainWindow.this.progressBar.setIndeterminate(false);
		MainWindow.this.searchButton.setEnabled(true);
		MainWindow.this.searchAuthor.setEditable(true);
		MainWindow.this.searchTitle.setEnabled(true);
		MainWindow.this.resultTable.setEnabled(true);
		// The table is told about the new rows only after the backing list has been swapped.
		MainWindow.this.resultTableModel.tableChanged();
	    }

	};

	searcher.execute();
    }

    private void formWindowClosing(final java.awt.event.WindowEvent evt) {
	final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	// These are the actual sizes at closing time; the constructor reads the same keys back on the
	// next start.
	prefs.putInt("w", this.getWidth());
	prefs.putInt("h", this.getHeight());
	prefs.putInt("c1", this.resultTable.getColumnModel().getColumn(0).getWidth());
	prefs.putInt("c2", this.resultTable.getColumnModel().getColumn(1).getWidth());
    }

    private void downloadButtonActionPerformed(final java.awt.event.ActionEvent evt) {
	this.downloadBook();
    }

    private void downloadBook() {
	// getSelectedRow gives -1 when no row is selected, and then nothing happens.
	final int i = this.resultTable.getSelectedRow();
	if (i < 0) {
	    return;
	}
	try {
	    // Column 2 must hold an Integer book id; any other value throws, and the error is only
	    // logged below.
	    final int id = (Integer) this.resultTable.getValueAt(i, 2);
	    // With Lalka in column 1 and Prus in column 0, the title becomes "Lalka", Prus with the
	    // quotes included.
	    final String title = "\"" + this.resultTable.getValueAt(i, 1) + "\", " + this.resultTable.getValueAt(i, 0);
	    // The download dialog is modal, so this call blocks until it closes.
	    final DownloadWindow dialog = new DownloadWindow(this, true, id, title);
	    dialog.setLocationByPlatform(true);
	    dialog.setLocationRelativeTo(this);
	    dialog.setVisible(true);
	} catch (final Exception ex) {
	    this.logger.warn("Ubanable to get selected book.", ex);
	}
    }

    /**
     * Starts empty so the table has no rows before the first search; each successful search
     * replaces it with the searcher's list.
     */
    private List<PbiBookEntry> searchResult = new ArrayList<PbiBookEntry>();
    private static final long serialVersionUID = 1L;
    /**
     * Must stay declared after searchResult, because field initializers run in source order and
     * this one reads that field.
     */
    private SearchResultModel resultTableModel = new SearchResultModel(this.searchResult);
    private final Log logger = LogFactory.getLog(this.getClass());
    private JButton downloadButton;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JMenuBar jMenuBar1;
    private JScrollPane jScrollPane1;
    private JMenuItem mAbout;
    private JMenu mEdit;
    private JMenu mFile;
    private JMenuItem mFileConfig;
    private JMenuItem mFileExit;
    private JMenu mHelp;
    private PbiSearch pbiSearcher;
    private JProgressBar progressBar;

    private JTable resultTable;

    private JTextField searchAuthor;

    private JButton searchButton;
    private JTextField searchTitle;

    private void resultTableMouseClicked(final java.awt.event.MouseEvent evt) {
	// A double click on a row starts the same download as the button, while single clicks only
	// select.
	if (evt.getClickCount() >= 2) {
	    this.downloadBook();
	}
    }

    private void mAboutActionPerformed(final java.awt.event.ActionEvent evt) {
	// Unlike the other dialogs, About is placed only by the platform and is not centred on this
	// window.
	final About dialog = new About(this, true);
	dialog.setLocationByPlatform(true);
	dialog.setVisible(true);
    }

    /**
     * Builds a vertical panel with an animated loading image above the localized LOADING text; the
     * label is the icon's image observer, so each new frame of the image repaints the label.
     */
    private JPanel loadingPanel() {
	final JPanel panel = new JPanel();
	final BoxLayout layoutMgr = new BoxLayout(panel, BoxLayout.PAGE_AXIS);
	panel.setLayout(layoutMgr);
	final ClassLoader cldr = this.getClass().getClassLoader();
	final URL imageURL = cldr.getResource("pl/valtetor/rrrekin/pbi/loading.gif");
	final ImageIcon imageIcon = new ImageIcon(imageURL);
	final JLabel iconLabel = new JLabel();
	iconLabel.setIcon(imageIcon);
	imageIcon.setImageObserver(iconLabel);
	final JLabel label = new JLabel(guiTexts.getString("LOADING"));
	panel.add(iconLabel);
	panel.add(label);
	return panel;
    }

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(final String args[]) {
	/*
	 * Set the Nimbus look and feel; if it is not available, stay with the default look and feel.
	 */
	try {
	    // Only the installed look and feel named Nimbus is applied; the loop stops at the first
	    // match.
	    for (final javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
		if ("Nimbus".equals(info.getName())) {
		    UIManager.setLookAndFeel(info.getClassName());
		    break;
		}
	    }
	} catch (final ClassNotFoundException ex) {
	    // Each kind of failure is logged at SEVERE level with no message text besides the
	    // exception.
	    java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	} catch (final InstantiationException ex) {
	    java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	} catch (final IllegalAccessException ex) {
	    java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	} catch (final javax.swing.UnsupportedLookAndFeelException ex) {
	    java.util.logging.Logger.getLogger(MainWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
	}

	/*
	 * Create and display the dialog
	 */
	java.awt.EventQueue.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		// A new JFrame that is never shown serves only as the owner of the modal dialog.
		final MainWindow dialog = new MainWindow(new javax.swing.JFrame(), true);
		dialog.setLocationByPlatform(true);
		// Only the language code is compared, so any Polish country variant matches as well.
		if (dialog.getLocale().getLanguage().equals((new Locale("pl")).getLanguage())) { // show swing messages in
												 // polish
		    UIManager.getDefaults().addResourceBundle("pl.valtetor.rrrekin.pbi.swing");
		}
		// This listener ends the JVM when the frame close button is used; the constructor
		// registered the size-saving listener earlier.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
		    @Override
		    public void windowClosing(final java.awt.event.WindowEvent e) {
			System.exit(0);
		    }
		});
		dialog.setVisible(true);
	    }
	});
    }
}
