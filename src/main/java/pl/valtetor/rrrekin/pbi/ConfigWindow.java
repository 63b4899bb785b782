/*
 * Lets the user edit the library address that Util keeps in the preferences. A READ auto-binding
 * fills the text field from getUrl when the dialog is built. OK checks the text with URLValidator
 * and only then saves the binding, which writes the converted URL through setUrl and closes the
 * dialog. Cancel, or closing the window, disposes it without storing anything.
 */
package pl.valtetor.rrrekin.pbi;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Validator;

/**
 * File > Configuration: the library's address. Its field is bound to the stored address (property
 * url) through URLConverter.
 */
public class ConfigWindow extends JDialog {

    private static final long serialVersionUID = 1L;
    private final JTextField urlField = new JTextField(30);
    private final Binding<ConfigWindow, URL, JTextField, String> binding;

    public ConfigWindow(final Dialog owner, final boolean modal) {
	super(owner, Util.GUI_TEXTS.getString("M_FILE_CONFIG"), modal);
	this.setName("config");
	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	this.urlField.setName("urlField");
	// READ copies only from the url property into the field, so typing stores nothing until save
	// is called.
	this.binding = Bindings.createAutoBinding(UpdateStrategy.READ, this, BeanProperty.<ConfigWindow, URL> create("url"), this.urlField,
		BeanProperty.<JTextField, String> create("text"));
	this.binding.setConverter(new URLConverter());
	this.binding.bind();

	final JButton okButton = new JButton(Util.GUI_TEXTS.getString("OK"));
	okButton.setName("okButton");
	okButton.addActionListener(evt -> this.okButtonActionPerformed());
	final JButton cancelButton = new JButton(Util.GUI_TEXTS.getString("CANCEL"));
	cancelButton.setName("cancelButton");
	cancelButton.addActionListener(evt -> this.dispose());
	final JPanel buttons = new JPanel();
	buttons.add(okButton);
	buttons.add(cancelButton);
	this.add(new JLabel(Util.GUI_TEXTS.getString("ADDRESS")), BorderLayout.WEST);
	this.add(this.urlField, BorderLayout.CENTER);
	this.add(buttons, BorderLayout.SOUTH);
	// Enter in the field presses OK, so it goes through the same validation.
	this.getRootPane().setDefaultButton(okButton);
	this.pack();
    }

    /**
     * Reads through to the preferences on every call, so the binding shows the address stored at
     * the moment it binds.
     */
    public URL getUrl() {
	return Util.getLibraryURL();
    }

    public void setUrl(final URL url) {
	Util.setLibraryURL(url);
    }

    private void okButtonActionPerformed() {
	// A null result means the text passed. Anything else carries the message to show: for
	// "htp//bad" the tests expect "no protocol: htp//bad".
	final Validator<String>.Result result = new URLValidator().validate(this.urlField.getText());
	if (result != null) {
	    JOptionPane.showMessageDialog(this, result.getDescription(), Util.GUI_TEXTS.getString("M_FILE_CONFIG"), JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Stores the text, converted back to a URL, through setUrl.
	this.binding.save();
	this.dispose();
    }
}
