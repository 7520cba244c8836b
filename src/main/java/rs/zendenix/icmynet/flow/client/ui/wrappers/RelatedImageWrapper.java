package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SmartDataLoad;
import rs.zendenix.icmynet.flow.client.ui.event.DataLoadObserver;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;

/**
 * Shows the related SVG image of the loaded data, scaled to fit the widget.
 */
public class RelatedImageWrapper extends Composite implements ProvidesResize,
		RequiresResize, RequiresActivate, DataLoadObserver {

	interface GajineSliciceWrapperUiBinder extends
			UiBinder<Widget, RelatedImageWrapper> {
	}

	private static GajineSliciceWrapperUiBinder uiBinder = GWT
			.create(GajineSliciceWrapperUiBinder.class);

	@UiField
	HTMLPanel container;

	private HTML pic;
	private float ratio;
	/**
	 * Width-to-height ratio of the image that decides which size attributes are inserted: 160/60
	 * is about 2.67.
	 */
	private float svgRatio = 160f/60f;
	private String svg;

	public RelatedImageWrapper() {
		initWidget(uiBinder.createAndBindUi(this));
		pic = new HTML("");
		pic.setWidth("100%");
		pic.setHeight("100%");
		container.add(pic);

	}

	@Override
	public void activate() {
	}

	@Override
	public void onResize() {

		// A widget with zero height gives an infinite ratio, which counts as wider than the image.
		ratio = (float) getOffsetWidth() / (float) getOffsetHeight();
		if (svg != null) {
			pic.setHTML(scaleToFit());
		}
	}

	/**
	 * Inserts size attributes in front of the viewBox attribute so that the
	 * image fits inside the widget: only the height is fixed when the widget
	 * is wider than the image, otherwise both dimensions.
	 */
	private String scaleToFit() {

		// The image must contain "viewBox"; without it index is -1 and substring(0, -2) throws.
		int index = svg.indexOf("viewBox");
		// Drops the character just before viewBox and puts a leading space in each
		// branch, so the attribute stays separated from the previous one.
		return svg.substring(0, index - 1) + (ratio > svgRatio ?
				" height=\"100%\" " : " height=\"100%\" width=\"100%\" ")
				+ svg.substring(index);
	}

	@Override
	public void onDataLoad(SmartDataLoad sdl) {
		setSVG(sdl.getRelatedImage());
	}

	public void setSVG(String svgString) {
		svg = svgString;
		// Clears the picture on null so that scaleToFit is never called without an image.
		pic.setHTML(svg == null ? "" : scaleToFit());
	}

	@Override
	public void onLoadComplete(SmartDataLoad sdl) {
	}

	@Override
	public void onLoadFailure(SmartDataLoad sdl) {
	}

}
