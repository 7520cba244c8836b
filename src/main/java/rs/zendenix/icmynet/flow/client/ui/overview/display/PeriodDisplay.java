/*
 * Gives access to a period view's start and end time texts.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display;

import com.google.gwt.user.client.ui.HasText;

public interface PeriodDisplay {

    HasText startTimeLabel();

    HasText endTimeLabel();
}
