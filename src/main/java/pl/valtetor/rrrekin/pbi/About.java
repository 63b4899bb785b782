/*
 * Builds a dialog that shows the localized about text and the version from Util.GUI_TEXTS above a
 * close button; the button and the window frame both dispose it.
 */
package pl.valtetor.rrrekin.pbi;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Help > About: what the program is and its version.
 */
public class About extends JDialog {

    private static final long serialVersionUID = 1L;

    public About(final Dialog owner, final boolean modal) {
	super(owner, Util.GUI_TEXTS.getString("ABOUT"), modal);
	this.setName("about");
	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	// The html prefix makes the label render the <br> as a line break, so the text and the version
	// sit on two lines.
	final JLabel text = new JLabel("<html>" + Util.GUI_TEXTS.getString("ABOUT_TEXT") + "<br>" + Util.GUI_TEXTS.getString("VERSION"));
	text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	final JButton closeButton = new JButton(Util.GUI_TEXTS.getString("CLOSE"));
	closeButton.setName("aboutCloseButton");
	closeButton.addActionListener(evt -> this.dispose());
	final JPanel buttons = new JPanel();
	buttons.add(closeButton);
	this.add(text, BorderLayout.CENTER);
	this.add(buttons, BorderLayout.SOUTH);
	// Sized once to its content, since the texts don't change afterwards.
	this.pack();
    }
}
