/*
 * Holds the shared DynamicReports styles, the table template and builders for the page header and
 * footer of flow reports. Column styles derive from columnStyle through stl.style(parent), so
 * border, font and alignment changes there reach the title, order and left-aligned column styles.
 * The template applies those styles and adds striped even rows and a stretched header image. The
 * two static methods build new header and footer components on each call.
 */
package rs.zendenix.icmynet.flow.server.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.dynamicreports.report.builder.HyperLinkBuilder;
import net.sf.dynamicreports.report.builder.ReportTemplateBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalAlignment;
import net.sf.dynamicreports.report.constant.ImageScale;
import net.sf.dynamicreports.report.constant.Markup;
import net.sf.dynamicreports.report.constant.Rotation;
import net.sf.dynamicreports.report.constant.VerticalAlignment;

public class FlowReportTemplates {

    /**
     * Every text style names the same font, FontUTF8, which the report engine has to be able to
     * resolve for text to render in it.
     */
    public static final StyleBuilder columnStyle = stl.style().setBorder(stl.penThin().setLineColor(new Color(14145495))).setForegroundColor(new Color(0x333333)).setFontName("FontUTF8").setFontSize(8)
            .setVerticalAlignment(VerticalAlignment.MIDDLE).setPadding(0).setHorizontalAlignment(HorizontalAlignment.CENTER);

    /**
     * Inherits the border and alignment of columnStyle, overriding padding and size and adding
     * bold.
     */
    public static final StyleBuilder columnTitleStyle = stl.style(columnStyle).setPadding(3).setFontName("FontUTF8").setFontSize(9).bold();

    public static final StyleBuilder orderColumnStyle = stl.style(columnStyle).setBackgroundColor(new Color(0xF5F6FA));

    public static final StyleBuilder leftAlignColumnStyle = stl.style(columnStyle).setHorizontalAlignment(HorizontalAlignment.LEFT).setLeftPadding(3);

    public static final StyleBuilder infoColumnTextStyle = stl.style().setForegroundColor(new Color(0x333333)).setFontName("FontUTF8").setFontSize(8).setHorizontalAlignment(HorizontalAlignment.LEFT)
            .setVerticalAlignment(VerticalAlignment.MIDDLE).setLeftPadding(3).setTopPadding(3).setBottomPadding(3);

    public static final StyleBuilder infoColumnIconStyle = stl.style().setVerticalAlignment(VerticalAlignment.MIDDLE).setLeftPadding(3);

    public static final StyleBuilder barColumnStyle = stl.style().setForegroundColor(new Color(0x333333)).setFontName("FontUTF8").setFontSize(8).setHorizontalAlignment(HorizontalAlignment.CENTER)
            .setVerticalAlignment(VerticalAlignment.MIDDLE).setPadding(0);

    public static final StyleBuilder percentBarStyle = stl.style().setLeftPadding(2).setTopPadding(2).setBottomPadding(2);

    public static final StyleBuilder yAxisStyle = stl.style().setRotation(Rotation.LEFT).setForegroundColor(new Color(0x333333)).setFontName("FontUTF8").setFontSize(8)
            .setHorizontalAlignment(HorizontalAlignment.CENTER).setVerticalAlignment(VerticalAlignment.MIDDLE);

    public static final StyleBuilder pieStyle = stl.style().setLeftPadding(40).setRightPadding(40);

    public static final StyleBuilder chartTitleStyle = stl.style().setFontName("FontUTF8").setFontSize(9).bold().setMarkup(Markup.STYLED).setBackgroundColor(new Color(0xF4F4F4))
            .setBorder(stl.pen1Point().setLineColor(new Color(0x484C48))).setHorizontalAlignment(HorizontalAlignment.CENTER).setVerticalAlignment(VerticalAlignment.MIDDLE);

    /**
     * The static builders are created once at class load and shared by every report that uses
     * them, so changing one at runtime changes them all; the header image path resolves relative
     * to this class's package and ImageScale.FILL stretches it over the header cells.
     */
    public static final ReportTemplateBuilder reportTemplate = template().setColumnStyle(columnStyle).setColumnTitleStyle(columnTitleStyle)
            .setColumnHeaderBackgroundComponent(cmp.image(FlowReportTemplates.class.getResource("images/table-header.png")).setImageScale(ImageScale.FILL)).highlightDetailEvenRows()
            .setDetailEvenRowStyle(stl.simpleStyle().setBackgroundColor(new Color(0xF5F6FA)));

    /**
     * Stacks a logo strip fixed at 575 by 17, a right-aligned time-window line, the title and a
     * 10-unit gap; dates are formatted with the default locale and time zone.
     */
    public static ComponentBuilder<?, ?> createHeaderComponent(String title, Date from, Date to) {

        final StyleBuilder okerBackgroundStyle = stl.style().setBackgroundColor(new Color(0xF3F7E4));
        final StyleBuilder logoStyle = stl.style().setPadding(2);
        final StyleBuilder timeStyle = stl.style().setBackgroundColor(new Color(0x6BB24A)).setForegroundColor(new Color(0xFFFFFF)).setFontName("FontUTF8").setFontSize(8)
                .setHorizontalAlignment(HorizontalAlignment.RIGHT).setRightPadding(10);
        final StyleBuilder titleStyle = stl.style(okerBackgroundStyle).setForegroundColor(new Color(0x333333)).setFontName("FontUTF8").setFontSize(14).setHorizontalAlignment(HorizontalAlignment.LEFT)
                .setLeftPadding(10);

        // A new SimpleDateFormat per call avoids sharing one across threads, as that class is not
        // thread-safe.
        String start = new SimpleDateFormat("dd. MMM yyyy, HH:mm").format(from);
        String end = new SimpleDateFormat("dd. MMM yyyy, HH:mm").format(to);

        ComponentBuilder<?, ?> header = cmp.verticalList(
                cmp.horizontalList(cmp.image(FlowReportTemplates.class.getResource("images/netvizuraflow.png")).setHeight(17).setStyle(logoStyle)).setStyle(okerBackgroundStyle)
                        .setFixedDimension(575, 17), cmp.text("Time Window: " + start + " - " + end).setStyle(timeStyle), cmp.text(title).setStyle(titleStyle), cmp.verticalGap(10));

        return header;
    }

    /**
     * Builds a 2-unit coloured rule, a 5-unit gap, then one bar holding a linked site label on the
     * left and the page counter on the right.
     */
    public static ComponentBuilder<?, ?> createFooterComponent() {

        final StyleBuilder greenLineStyle = stl.style().setForegroundColor(new Color(0x6BB24A)).setBackgroundColor(new Color(0x6BB24A));
        final StyleBuilder blueBackgroundStyle = stl.style().setBackgroundColor(new Color(0x007FFF)).setLeftPadding(10).setRightPadding(10).setBottomPadding(2).setTopPadding(2);
        final StyleBuilder footerTextYStyle = stl.style().setForegroundColor(new Color(0xFFFFFF)).setRightPadding(20).setLeftPadding(10).setFontName("FontUTF8").setFontSize(9);

        HyperLinkBuilder link = hyperLink("http://www.flowreports.example/");

        // pageXslashY fills {0} with the current page and {1} with the total page count.
        return cmp.verticalList(
                cmp.rectangle().setStyle(greenLineStyle).setFixedHeight(2),
                cmp.verticalGap(5),
                cmp.horizontalList(
                        cmp.text("www.flowreports.example").setHyperLink(link).setStyle(footerTextYStyle),
                        cmp.pageXslashY().setFormatExpression("{0}        /       {1}").setStyle(footerTextYStyle).setHorizontalAlignment(HorizontalAlignment.RIGHT))
                        .setStyle(blueBackgroundStyle));
    }
}
