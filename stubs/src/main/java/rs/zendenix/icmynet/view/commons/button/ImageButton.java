package rs.zendenix.icmynet.view.commons.button;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Image;

/**
 * Stand-in for the host platform's button with an icon (a second icon while disabled) and an
 * optional text.
 */
public class ImageButton extends Button {

	private ImageResource image;
	private ImageResource disabledImage;
	private String text = "";

	public ImageButton() {
		setStyleName("imageButton");
	}

	public ImageButton(String text, ImageResource image) {
		this(text, image, image);
	}

	public ImageButton(String text, ImageResource image, ImageResource disabledImage) {
		this();
		this.text = text;
		setImageResource(image, disabledImage);
	}

	public void setImageResource(ImageResource image) {
		setImageResource(image, image);
	}

	public void setImageResource(ImageResource image, ImageResource disabledImage) {
		this.image = image;
		this.disabledImage = disabledImage;
		draw();
	}

	/** Drawn without a button's frame, as a bare icon. */
	public void setTransparent(boolean transparent) {
		setStyleName("transparent", transparent);
	}

	@Override
	public void setText(String text) {
		this.text = text;
		draw();
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		draw();
	}

	private void draw() {
		ImageResource shown = isEnabled() ? image : disabledImage;
		String icon = shown == null ? "" : new Image(shown).getElement().getString();
		setHTML(icon + (text == null ? "" : com.google.gwt.safehtml.shared.SafeHtmlUtils.htmlEscape(text)));
	}
}
