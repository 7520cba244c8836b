/*
 * Carries an exporter's tag names to the client. The setter keeps its own ArrayList copy, so later
 * edits to the caller's list do not show here; null stays null.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * The names of an exporter's tags.
 */
public class LoadExporterTagsResponse extends Response {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> tags;

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags == null ? null : new ArrayList<String>(tags);
    }
}
