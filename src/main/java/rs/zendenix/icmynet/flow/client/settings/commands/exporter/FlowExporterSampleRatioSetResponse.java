/*
 * Response to a sample ratio set, carrying a list of exporter sample ratios and a text message.
 * The list can be supplied whole through the constructor or the setter, or built one entry at a
 * time with addExporterSampleRatio.
 */
package rs.zendenix.icmynet.flow.client.settings.commands.exporter;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowExporterSampleRatioSetResponse extends Response {
	private static final long serialVersionUID = 1L;
	
	private List<ExporterSampleRatio> exporters;
	private String message;
	
	public FlowExporterSampleRatioSetResponse() {}
	
	public FlowExporterSampleRatioSetResponse(List<ExporterSampleRatio> values){
		exporters = values;
	}
	
	public List<ExporterSampleRatio> getExporterSampleRatio() {
		return exporters;
	}

	public void setExporterSampleRatio(List<ExporterSampleRatio> values) {
		exporters = values;
	}
	
	/**
	 * Creates the list on the first add so adding works after the no-arg constructor; when a list
	 * was supplied earlier, entries are appended to that same list.
	 */
	public void addExporterSampleRatio(ExporterSampleRatio value) {
		if(exporters == null){
			exporters = new ArrayList<ExporterSampleRatio>();
		}
		exporters.add(value);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
