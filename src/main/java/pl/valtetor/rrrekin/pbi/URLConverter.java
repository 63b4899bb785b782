/*
 * Converts a URL to its string form and back for bindings; text that does not parse becomes
 * Util.DEFAULT_URL instead of raising an error.
 */
package pl.valtetor.rrrekin.pbi;

import java.net.URL;

import org.jdesktop.beansbinding.Converter;

public class URLConverter extends Converter<URL, String> {

    @Override
    public String convertForward(URL url) {
	return url.toString();
    }

    @Override
    public URL convertReverse(String t) {
	try {
	    return new URL(t);
	} catch (Exception ex) {
	    return Util.DEFAULT_URL;
	}
    }
    
}
