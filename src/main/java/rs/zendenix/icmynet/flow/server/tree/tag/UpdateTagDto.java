package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags an exporter is to carry, as the platform's REST layer hands them to NetflowTagService.
 */
public class UpdateTagDto {

	/**
	 * Starts empty rather than null, but setTags may replace it with any list.
	 */
	private List<String> tags = new ArrayList<String>();

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
