package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * A page of traffic patterns and the number of patterns that pass the filters.
 */
public class FlowPatternsGetResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<Pattern> patterns;
	/**
	 * Counts every pattern that passes the filters, so it can exceed the size of patterns, which
	 * holds one page.
	 */
	private long totalSize;

	public List<Pattern> getPatterns() {
		return patterns;
	}

	public void setPatterns(List<Pattern> patterns) {
		this.patterns = patterns;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
