/*
 * Carries the tag names an exporter holds after a save and those it held before. Each setter
 * stores its own HashSet copy, so repeated names collapse into one; null stays null.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import java.util.HashSet;
import java.util.Set;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The tag names an exporter has after the save, and those it had before.
 */
public class SaveExporterTagsResponse extends Response {

	private static final long serialVersionUID = 1L;

	private HashSet<String> tags;
	private HashSet<String> oldTags;

	/**
	 * Hands out the stored set itself, not a copy, so edits through it change the response.
	 */
	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags == null ? null : new HashSet<String>(tags);
	}

	public Set<String> getOldTags() {
		return oldTags;
	}

	public void setOldTags(Set<String> oldTags) {
		this.oldTags = oldTags == null ? null : new HashSet<String>(oldTags);
	}
}
