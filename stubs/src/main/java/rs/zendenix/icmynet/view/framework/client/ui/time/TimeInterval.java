package rs.zendenix.icmynet.view.framework.client.ui.time;

import java.util.Date;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.ListBox;

import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;

/**
 * Stand-in for the host platform's time picker: it shows the selected range, and choosing a
 * window (last hour, day or week) selects the range ending now for every view.
 */
public class TimeInterval extends Composite {

	private static final Timewindow[] WINDOWS = { Timewindow.LAST_HOUR, Timewindow.LAST_DAY, Timewindow.LAST_WEEK };
	private static final DateTimeFormat FORMAT = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm");

	private final ListBox windows = new ListBox();
	private final InlineLabel range = new InlineLabel();

	public TimeInterval() {
		windows.addItem("Last hour");
		windows.addItem("Last day");
		windows.addItem("Last week");
		windows.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				Timewindow window = WINDOWS[windows.getSelectedIndex()];
				Date now = new Date();
				Timeframe timeframe = new Timeframe(new Date(now.getTime() - window.getDuration()), now, window);
				setTimeframe(timeframe);
				Framework.fireEvent(new TimeSelectionEvent(timeframe));
			}
		});
		FlowPanel panel = new FlowPanel();
		panel.setStyleName("timeInterval");
		panel.add(windows);
		panel.add(range);
		initWidget(panel);
	}

	public void setTimeframe(Timeframe timeframe) {
		for (int i = 0; i < WINDOWS.length; i++) {
			if (WINDOWS[i] == timeframe.getTimewindow()) {
				windows.setSelectedIndex(i);
			}
		}
		range.setText(" " + FORMAT.format(timeframe.getStart()) + " - " + FORMAT.format(timeframe.getEnd()));
	}
}
