/*
 * Accepts a string only if it parses as a URL; it returns null when the string is valid and
 * otherwise reports the parse error's message.
 */
package pl.valtetor.rrrekin.pbi;

import java.net.URL;

import org.jdesktop.beansbinding.Validator;

public class URLValidator extends Validator<String> {

    @Override
    public Result validate(String t) {
	try {
	    new URL(t);
	    return null;
	} catch (Exception ex) {
	    return this.new Result(null, ex.getLocalizedMessage());
	}
    }
    
}
