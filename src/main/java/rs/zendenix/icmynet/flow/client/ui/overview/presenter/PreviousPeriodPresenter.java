/*
 * Shows the period just before the current view timeframe on two labels. The previous period ends
 * where the current one starts and reaches back by the current timeframe's duration. For a custom
 * window, the start moves one minute later.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.overview.display.PeriodDisplay;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;

public class PreviousPeriodPresenter {

    private PeriodDisplay display;

    /**
     * This constant has package access and is used only for the custom-window start shift.
     */
    static final long ONE_MINUTE_IN_MILLIS = 60000L;



    public PreviousPeriodPresenter(PeriodDisplay display) {
        this.display = display;
    }

    public void update() {

        Timeframe currentPeriod = ViewParameters.getInstance().getTimeframe();

        Date startDate = getStartDate(currentPeriod);
        Date endDate = getEndDate(currentPeriod);

        // The pattern is rebuilt on each update and shows day, abbreviated month, year, hours and
        // minutes.
        DateTimeFormat format = DateTimeFormat.getFormat("dd. MMM yyyy, HH:mm");

        display.startTimeLabel().setText(format.format(startDate));
        display.endTimeLabel().setText(format.format(endDate));
    }

    private Date getStartDate(Timeframe currentPeriod) {
        if (currentPeriod.getTimewindow() == Timewindow.CUSTOM) {
                    // For a custom window with a 60-minute duration and a current start of 10:00,
                    // the previous period runs 09:01 to 10:00. Other windows give 09:00 to 10:00.
                    return new Date(getEndDate(currentPeriod).getTime() - currentPeriod.getDuration() + ONE_MINUTE_IN_MILLIS);
                }
            return new Date(getEndDate(currentPeriod).getTime() - currentPeriod.getDuration());
    }
    
    private Date getEndDate(Timeframe currentPeriod) {
        // The previous period's end is exactly the current period's start.
        return currentPeriod.getStart();
    }
}
