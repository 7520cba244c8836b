package rs.zendenix.icmynet.view.commons.table.css.media;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * Stand-in for the host platform's look of a table.
 */
public interface MediaTableBundle extends ClientBundle {

	MediaTableBundle instance = GWT.create(MediaTableBundle.class);

	interface Css extends CssResource {
		String table();

		String head();

		String disabled();
	}

	@Source("mediatable.css")
	Css css();
}
