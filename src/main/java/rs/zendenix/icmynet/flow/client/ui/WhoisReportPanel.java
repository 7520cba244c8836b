/*
 * Shows a title above a two-column table of labelled values. The data comes either from a
 * WhoisResponse, which shows its properties when valid or otherwise a single "no additional info"
 * message, or directly from a map. A row whose key is "country" gets a cell widget that draws the
 * response's country flag as a background image next to its display name. Rows whose key contains
 * "Hostname" get a different value style from all other rows.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellWidget;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.geoip.resources.FlagsBundle;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

public class WhoisReportPanel extends Composite {

	private static WhoisReportPanelUiBinder uiBinder = GWT.create(WhoisReportPanelUiBinder.class);

	interface WhoisReportPanelUiBinder extends UiBinder<Widget, WhoisReportPanel> {
	}

	@UiField
	Label reportTitle;

	@UiField
	FlexTable flexTable;

	/**
	 * CSS class names injected by UiBinder from the template's style block.
	 */
	@UiField
	Style style;

	/**
	 * Renders a CellOptions as one div carrying the class, an optional background image and the
	 * text. A null value renders nothing.
	 */
	static class CountryCell extends AbstractCell<CellOptions> {

		CountryCell() {
			super();
		}

		/** Specifies templates that used when rendering cell elements */
		interface Template extends SafeHtmlTemplates {

			/**
			 * The String arguments are HTML-escaped by SafeHtmlTemplates, while the SafeStyles
			 * argument is inserted as given.
			 */
			@Template("<div class=\"{0}\" style=\"{1}\">{2}</div>")
			SafeHtml cell(String widgetClass, SafeStyles inlineCss, String widgetValue);

		}

		private static Template template = GWT.create(Template.class);

		@Override
		public void render(Context context, CellOptions opts, SafeHtmlBuilder sb) {
			if (opts != null) {
				SafeStyles inlineCss = null;
				if (opts.flagUri != null) {
					inlineCss = SafeStylesUtils.forBackgroundImage(opts.flagUri);
				} else {
					// When there is no flag, an empty style keeps the div and its class and text
					// in the output.
					inlineCss = SafeStylesUtils.fromTrustedString("");
				}

				sb.append(template.cell(opts.widgetClass, inlineCss, opts.widgetValue));
			}

		}
	}

	private class CellOptions {
		private String widgetClass = null;
		private SafeUri flagUri = null;
		private String widgetValue = null;

		public CellOptions(String widgetClass, SafeUri flagUri, String widgetValue) {
			this.widgetClass = widgetClass;
			this.flagUri = flagUri;
			this.widgetValue = widgetValue;
		}
	}

	/**
	 * Set only by the first constructor, so it stays null when the map constructor is used.
	 */
	private WhoisResponse whoisResponse = null;

	public WhoisReportPanel(String title, WhoisResponse whoisResponse) {
		this.whoisResponse = whoisResponse;
		initWidget(uiBinder.createAndBindUi(this));
		reportTitle.setText(title);
		// populateTable reads both whoisResponse and the bound flexTable, so it must run after the
		// field assignment and after createAndBindUi.
		populateTable();
	}

	public WhoisReportPanel(String title, Map<String, String> content) {
		initWidget(uiBinder.createAndBindUi(this));
		reportTitle.setText(title);
		insertRows(content);
	}

	private void populateTable() {
		if (whoisDataAvailable()) {
			insertRows(whoisResponse.getWhoisDataProperties());
		} else {
			flexTable.setText(0, 0, FlowMessages.instance.mainPanelTableNoAdditionalInfoAvailable());
		}
	}

	/**
	 * Rows are numbered from 0 in the map's iteration order. Column 0 holds the key followed by a
	 * colon and column 1 holds the value. For example, an entry with key "Country" at row 2 puts
	 * "Country:" in column 0 and puts the flag widget, not the entry's value, in column 1.
	 */
	private void insertRows(Map<String, String> content) {
		int currentRow = 0;
		for (Map.Entry<String, String> entry : content.entrySet()) {
			flexTable.setText(currentRow, 0, entry.getKey() + ":");
			flexTable.getFlexCellFormatter().setStyleName(currentRow, 0, style.titleCell());
			if (isCountryInfo(entry)) {
				flexTable.setWidget(currentRow, 1, createCountryFlagWidget());
			} else {
				flexTable.setText(currentRow, 1, entry.getValue());
			}
			// This match is case-sensitive, unlike the country check, so a key of "hostname" gets
			// the word style.
			if (entry.getKey().contains("Hostname")) {
				flexTable.getFlexCellFormatter().setStyleName(currentRow, 1, style.infoCellLetter());
			} else {
				flexTable.getFlexCellFormatter().setStyleName(currentRow, 1, style.infoCellWord());
			}
			currentRow++;
		}
	}

	private Widget createCountryFlagWidget() {
		SafeUri flagUri = null;
		try {
			// The flag is looked up by the response's country code, not by the row's value. Any
			// exception during the lookup or the cast leaves flagUri null.
			ImageResource resource = (ImageResource) FlagsBundle.INSTANCE.getResource(whoisResponse.getCountryCode());
			flagUri = resource.getSafeUri();
		} catch (Exception e) {
			// it's ok not to find the country code in the bundle,
			// we will display an empty icon instead
			// do not log or anything
		}

		CellWidget<CellOptions> widget = new CellWidget<>(new CountryCell());
		// The displayed text is the response's country display name.
		widget.setValue(new CellOptions(style.countryCell(), flagUri, whoisResponse.getCountryDisplayName()));
		return widget;
	}

	private boolean isCountryInfo(Map.Entry<String, String> entry) {
		return entry.getKey().equalsIgnoreCase("country");
	}

	interface Style extends CssResource {
		String countryCell();

		String titleCell();

		String infoCellLetter();

		String infoCellWord();
	}

	/**
	 * The response must be present and report itself valid before its properties are used.
	 */
	private boolean whoisDataAvailable() {
		return whoisResponse != null && whoisResponse.isValid();
	}

}
