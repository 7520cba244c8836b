/*
 * Gives a presenter the header's name and description as text holders, plus its image widget.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display;

import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Image;

public interface HeaderDisplay {

    HasText getDisplayName();

    HasText getDisplayDescription();

    Image getDisplayImage();

}
