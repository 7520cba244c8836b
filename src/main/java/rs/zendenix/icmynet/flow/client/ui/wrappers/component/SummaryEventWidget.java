/*
 * Draws a 60 by 16 pixel badge summarising an event summary: the fill colour comes from the first
 * of eight severity slots with a non-zero count, and the label shows the total count across all
 * eight. Active summaries get a pointed right edge, while inactive ones end square. Hovering bolds
 * and underlines the count, and the tooltip joins the level name and the condition with " - ".
 * Clicks are wired to the drawing area through addClickHandler.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers.component;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.shape.Path;
import org.vaadin.gwtgraphics.client.shape.Text;

import rs.zendenix.icmynet.model.event.EventSummary;
import rs.zendenix.icmynet.utility.ListAppender;
import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * Widget to display event summary.
 */
public class SummaryEventWidget extends Composite {
  private DrawingArea area;
  private Path path;
  private Text text;

  public SummaryEventWidget(final EventSummary events) {

    FlowPanel panel = new FlowPanel();
    panel.setWidth("60px");
    panel.setHeight("16px");

    int totalCount = 0;
    int highestLevel = -1;
    // The loop reads indices 0 to 7, so getLevelCount must hold at least eight entries. For counts
    // {0,0,3,1,0,0,0,0}, totalCount becomes 4 and highestLevel becomes 2. If every count is zero,
    // highestLevel stays -1.
    for (int i = 0; i < 8; i++) {
      totalCount += events.getLevelCount()[i];
      if (events.getLevelCount()[i] > 0 && highestLevel < 0) {
        highestLevel = i;
      }
    }

    area = new DrawingArea(60, 16);

    path = new Path(0, 0);
    path.setStrokeWidth(0);
    path.setStrokeColor(SeverityLevel.getColorForLevelExceptionSafe(highestLevel));
    path.setFillColor(SeverityLevel.getColorForLevelExceptionSafe(highestLevel));

    path.lineTo(55, 0);
    // Active summaries add a tip at (60,8), which turns the right edge into an arrow. Inactive
    // ones drop straight down at x=55.
    if (events.isActive()) {
      path.lineTo(60, 8);
      path.lineTo(55, 16);
    } else {
      path.lineTo(55, 16);
    }
    path.lineTo(0, 16);
    path.close();
    area.add(path);

    // x=30 is the horizontal centre of the 60 pixel area, and the text-anchor set below centres
    // the label on it. y=12 is the baseline.
    text = new Text(30, 12, "(" + totalCount + ")");
    text.setFontSize(11);
    text.setStrokeColor("white");
    text.setStrokeWidth(0);
    text.setFillColor("white");
    text.getElement().setAttribute("text-anchor", "middle");

    area.addMouseOverHandler(new MouseOverHandler() {

      @Override
      public void onMouseOver(MouseOverEvent event) {
        text.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
        text.getElement().getStyle().setTextDecoration(Style.TextDecoration.UNDERLINE);
      }
    });

    area.addMouseOutHandler(new MouseOutHandler() {

      @Override
      public void onMouseOut(MouseOutEvent event) {
        text.getElement().getStyle().setFontWeight(Style.FontWeight.NORMAL);
        text.getElement().getStyle().setTextDecoration(Style.TextDecoration.NONE);
      }
    });

    area.add(text);

    panel.add(area);

    // Setup tooltip
    ListAppender title = new ListAppender();
    title.setDelimiter(" - ");
    // The level part is added only when a name exists for highestLevel, so a summary with no
    // counts may get a tooltip with just the condition, or none at all.
    if (SeverityLevel.getNameForExceptionSafe(highestLevel) != null) {
      title.append("Level: " + SeverityLevel.getNameForExceptionSafe(highestLevel));
    }
    if (events.getCondition() != null) {
      title.append("Condition: " + events.getCondition());
    }

    panel.setTitle(title.toString());

    initWidget(panel);
  }

  /**
   * The handler goes on the drawing area, so clicks on the panel outside the shape's area are not
   * reported.
   */
  public void addClickHandler(ClickHandler handler) {
    area.addClickHandler(handler);
  }

}
