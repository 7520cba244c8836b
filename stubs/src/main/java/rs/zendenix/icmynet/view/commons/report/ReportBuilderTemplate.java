package rs.zendenix.icmynet.view.commons.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.hyperLink;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;

import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.HorizontalListBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

/**
 * Stand-in for the host platform's page frame of its PDF reports: a header with the logo (when its
 * file exists), the time window and the title, and a footer with the site link, its text and the
 * page counter.
 */
public final class ReportBuilderTemplate {

	private static final StyleBuilder TEXT = stl.style().setFontName("FontUTF8").setForegroundColor(new Color(0x333333));

	private ReportBuilderTemplate() {
	}

	public static ComponentBuilder<?, ?> createHeaderComponent(String title, Date from, Date to, String pathToImage) {
		SimpleDateFormat format = new SimpleDateFormat("dd. MMM yyyy, HH:mm");
		HorizontalListBuilder logo = cmp.horizontalList().setFixedHeight(17);
		if (pathToImage != null && new File(pathToImage).isFile()) {
			logo.add(cmp.image(pathToImage).setFixedHeight(17));
		}
		return cmp.verticalList(logo,
				cmp.text("Time Window: " + format.format(from) + " - " + format.format(to)).setStyle(stl.style(TEXT).setFontSize(8)
						.setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT)),
				cmp.text(title).setStyle(stl.style(TEXT).setFontSize(14)), cmp.verticalGap(10));
	}

	public static ComponentBuilder<?, ?> createFooterComponent(String link, String text) {
		StyleBuilder style = stl.style(TEXT).setFontSize(9);
		HorizontalListBuilder footer = cmp.horizontalList();
		if (text != null) {
			footer.add(link == null ? cmp.text(text).setStyle(style) : cmp.text(text).setHyperLink(hyperLink(link)).setStyle(style));
		}
		footer.add(cmp.pageXslashY().setStyle(style).setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT));
		return cmp.verticalList(cmp.verticalGap(5), footer);
	}
}
