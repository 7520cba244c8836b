package rs.zendenix.icmynet.view.commons.button.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Stand-in for the host platform's button icons (blank placeholders here).
 */
public interface ButtonClientBundle extends ClientBundle {

	ButtonClientBundle instance = GWT.create(ButtonClientBundle.class);

	@Source("blank.png") ImageResource ok();
	@Source("blank.png") ImageResource okDisabled();
	@Source("blank.png") ImageResource cancel();
	@Source("blank.png") ImageResource cancelDisabled();
	@Source("blank.png") ImageResource refresh();
	@Source("blank.png") ImageResource refreshDisabled();
	@Source("blank.png") ImageResource first();
	@Source("blank.png") ImageResource firstDisabled();
	@Source("blank.png") ImageResource prev();
	@Source("blank.png") ImageResource prevDisabled();
	@Source("blank.png") ImageResource next();
	@Source("blank.png") ImageResource nextDisabled();
	@Source("blank.png") ImageResource back();
	@Source("blank.png") ImageResource backDisabled();
	@Source("blank.png") ImageResource forward();
	@Source("blank.png") ImageResource forwardDisabled();
	@Source("blank.png") ImageResource moveUp();
	@Source("blank.png") ImageResource moveUpDisabled();
	@Source("blank.png") ImageResource clock();
	@Source("blank.png") ImageResource down();
	@Source("blank.png") ImageResource pdf();
	@Source("blank.png") ImageResource active();
	@Source("blank.png") ImageResource inactive();
	@Source("blank.png") ImageResource newButton();
	@Source("blank.png") ImageResource newDisabled();
	@Source("blank.png") ImageResource edit();
	@Source("blank.png") ImageResource editDisabled();
	@Source("blank.png") ImageResource delete();
	@Source("blank.png") ImageResource deleteDisabled();
	@Source("blank.png") ImageResource copy();
	@Source("blank.png") ImageResource copyDisabled();
	@Source("blank.png") ImageResource moveDown();
	@Source("blank.png") ImageResource moveDownDisabled();
}
