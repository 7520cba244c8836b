package rs.zendenix.icmynet.view.commons.locale;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

/**
 * Stand-in for the host platform's shared texts (the unit prefixes and the untagged group).
 */
public interface CommonsMessages extends Messages {

	CommonsMessages instance = GWT.create(CommonsMessages.class);

	@DefaultMessage("Untagged")
	String menuPanelUntagged();

	@DefaultMessage("k")
	String mainPanelUnitKiloUnit();

	@DefaultMessage("M")
	String mainPanelUnitMegaUnit();

	@DefaultMessage("G")
	String mainPanelUnitGigaUnit();

	@DefaultMessage("T")
	String mainPanelUnitTeraUnit();
}
