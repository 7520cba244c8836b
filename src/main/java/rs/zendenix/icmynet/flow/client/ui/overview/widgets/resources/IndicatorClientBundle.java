/*
 * Bundles the percent-label stylesheet and four arrow images (blue and red, up and down) into one
 * GWT resource reached through INSTANCE; Style maps four CSS class names so callers use the names
 * the compiled stylesheet really has.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface IndicatorClientBundle extends ClientBundle {
	/**
	 * GWT.create generates the implementation at compile time, and this single shared instance
	 * serves all callers.
	 */
	public static final IndicatorClientBundle INSTANCE = GWT.create(IndicatorClientBundle.class);
	
	@Source("style.css")
	Style css();
	
	@Source("blue_up.png")
	ImageResource blueUp();
	
	@Source("blue_down.png")
	ImageResource blueDown();
	
	@Source("red_up.png")
	ImageResource redUp();
	
	@Source("red_down.png")
	ImageResource redDown();
	
	public interface Style extends CssResource {
		@ClassName("percentLabelUpBlue")
		 public String percentLabelUpBlue();
		
		@ClassName("percentLabelDownBlue")
		 public String percentLabelDownBlue();
	
		@ClassName("percentLabelUpRed")
		 public String percentLabelUpRed();
		
		@ClassName("percentLabelDownRed")
		 public String percentLabelDownRed();
	}
}
