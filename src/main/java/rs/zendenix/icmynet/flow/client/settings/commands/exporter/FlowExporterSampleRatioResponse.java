/*
 * Reply that lists exporter sample ratios and carries a free-text message. The list can be filled
 * through the list constructor, through setExporters, or one entry at a time with addExporter.
 */
package rs.zendenix.icmynet.flow.client.settings.commands.exporter;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowExporterSampleRatioResponse extends Response {

	private static final long serialVersionUID = 1L;
	private List<ExporterSampleRatio> exporters;	
	private String message;
	
	public FlowExporterSampleRatioResponse() {
		
	}
	
	public FlowExporterSampleRatioResponse(List<ExporterSampleRatio> subnets) {
		this.exporters = subnets;
	}
	
    public List<ExporterSampleRatio> getExporters() {
    	return exporters;
    }
    
    public void setExporters(List<ExporterSampleRatio> exporters) {
    	this.exporters = exporters;
    }
    
    /**
     * The list is created on the first add, so a reply built with the empty constructor can be
     * filled entry by entry. A null exporter is still appended.
     */
    public void addExporter(ExporterSampleRatio exporter) {
    	if(this.exporters == null) this.exporters = new ArrayList<ExporterSampleRatio>();
    	this.exporters.add(exporter);
    }
    
    public String getMessage() {
    	return message;
    }
    
    public void setMessage(String message) {
    	this.message = message;
    }
}
