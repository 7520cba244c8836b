/*
 * Carries the exporters' tag nodes and a flag for whether some exporter has no tag. The setter
 * keeps its own ArrayList copy of the tags, so later edits to the caller's list do not show here;
 * null stays null.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The tags of exporters, and whether some exporter has no tag.
 */
public class GetTagsResponse extends Response {

    private static final long serialVersionUID = 1L;

    private ArrayList<TagNode> tags;
    /**
     * Stays false unless the setter is called, since a boolean field starts false.
     */
    private boolean untaggedDevicesExists;

    public List<TagNode> getTags() {
        return tags;
    }

    public void setTags(List<TagNode> tags) {
        this.tags = tags == null ? null : new ArrayList<TagNode>(tags);
    }

    public boolean isUntaggedDevicesExists() {
        return untaggedDevicesExists;
    }

    public void setUntaggedDevicesExists(boolean untaggedDevicesExists) {
        this.untaggedDevicesExists = untaggedDevicesExists;
    }
}
