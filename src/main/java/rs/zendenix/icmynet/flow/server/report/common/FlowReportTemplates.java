/*
 * Defines shared DynamicReports styles and one report template for flow reports. A base table
 * column style has variants derived from it for titles and left-aligned cells. Standalone styles
 * cover info rows, bars, axes, pie charts and chart titles. The template applies the column
 * styles, an image header background and striped even rows. Every field is a static builder shared
 * by all users of the class, so a change to one alters every report that uses it.
 */
package rs.zendenix.icmynet.flow.server.report.common;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;
import static net.sf.dynamicreports.report.builder.DynamicReports.template;

import java.awt.Color;

import net.sf.dynamicreports.report.builder.ReportTemplateBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.Markup;
import net.sf.dynamicreports.report.constant.Rotation;
import net.sf.dynamicreports.report.constant.VerticalImageAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;

public class FlowReportTemplates {

    public static final StyleBuilder columnStyle = stl.style()
            .setBorder(stl.penThin().setLineColor(new Color(0xD7D7D7)))
            .setForegroundColor(new Color(0x333333))
            .setFontName("FontUTF8").setFontSize(8)
            .setVerticalTextAlignment(VerticalTextAlignment.MIDDLE)
            .setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
            .setPadding(0);

    /**
     * stl.style(columnStyle) inherits the base border, colour and alignment, so this field must
     * stay declared after columnStyle; it overrides the padding and font size and adds bold.
     */
    public static final StyleBuilder columnTitleStyle = stl.style(columnStyle)
            .setPadding(3)
            .setFontName("FontUTF8").setFontSize(9)
            .bold();

    /**
     * Keeps the base style but aligns text left, with 3 units of left padding so the text clears
     * the cell border.
     */
    public static final StyleBuilder leftAlignColumnStyle = stl.style(columnStyle)
            .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)
            .setLeftPadding(3);

    public static final StyleBuilder infoColumnTextStyle = stl.style()
            .setForegroundColor(new Color(0x333333))
            .setFontName("FontUTF8").setFontSize(8)
            .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)
            .setVerticalTextAlignment(VerticalTextAlignment.MIDDLE)
            .setLeftPadding(3)
            .setTopPadding(3)
            .setBottomPadding(3);

    public static final StyleBuilder infoColumnIconStyle = stl.style()
            .setVerticalImageAlignment(VerticalImageAlignment.MIDDLE)
            .setLeftPadding(3);

    public static final StyleBuilder barColumnStyle = stl.style()
            .setForegroundColor(new Color(0x333333))
            .setFontName("FontUTF8").setFontSize(8)
            .setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
            .setVerticalTextAlignment(VerticalTextAlignment.MIDDLE)
            .setPadding(0);

    public static final StyleBuilder percentBarStyle = stl.style()
            .setLeftPadding(2)
            .setTopPadding(2)
            .setBottomPadding(2);

    /**
     * Rotates the text to read bottom-to-top, for a vertical axis caption.
     */
    public static final StyleBuilder yAxisStyle = stl.style()
            .setRotation(Rotation.LEFT)
            .setForegroundColor(new Color(0x333333))
            .setFontName("FontUTF8").setFontSize(8)
            .setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
            .setVerticalTextAlignment(VerticalTextAlignment.MIDDLE);

    public static final StyleBuilder pieStyle = stl.style()
            .setLeftPadding(40)
            .setRightPadding(40);

    public static final StyleBuilder chartTitleStyle = stl.style()
            .setFontName("FontUTF8").setFontSize(9)
            .bold()
            .setMarkup(Markup.STYLED)
            .setBackgroundColor(new Color(0xF4F4F4))
            .setBorder(stl.pen1Point().setLineColor(new Color(0x484C48)))
            .setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
            .setVerticalTextAlignment(VerticalTextAlignment.MIDDLE)
            .setPadding(3);

    /**
     * Combines the column styles with a header background image and a light fill on even detail
     * rows.
     */
    public static final ReportTemplateBuilder reportTemplate = template()
            .setColumnStyle(columnStyle)
            .setColumnTitleStyle(columnTitleStyle)
            .setColumnHeaderBackgroundComponent(cmp
                    .image(FlowReportTemplates.class.getResource("images/table-header.png"))
                    .setImageScale(ImageScale.FILL_FRAME))
            .highlightDetailEvenRows()
            .setDetailEvenRowStyle(stl.simpleStyle().setBackgroundColor(new Color(0xF5F6FA)));

}
