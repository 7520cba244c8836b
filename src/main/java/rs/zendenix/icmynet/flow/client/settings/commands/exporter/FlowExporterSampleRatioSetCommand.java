/*
 * Write request to save or remove exporter sample ratios, carrying one exporter, a list of them,
 * or both. Each session constructor calls the two-argument one, which records the command type and
 * marks the command as a write, logged at warning level. The empty constructor skips all of this.
 */
package rs.zendenix.icmynet.flow.client.settings.commands.exporter;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowExporterSampleRatioSetCommand extends Command<FlowExporterSampleRatioSetResponse> {
	
	private static final long serialVersionUID = 1L;
	
	public enum COMMAND_TYPE {		
		SAVE, 
		REMOVE
	}

	private COMMAND_TYPE commandType;
	private ExporterSampleRatio exporter;
	private List<ExporterSampleRatio> exporters;
	
	public FlowExporterSampleRatioSetCommand() {
		
	}

	public FlowExporterSampleRatioSetCommand(SecureSession secureSession, COMMAND_TYPE commandType) {
		super(secureSession);
		this.commandType = commandType;
		setActionType();
		setLogLevel();
	}
	
	public FlowExporterSampleRatioSetCommand(SecureSession secureSession, COMMAND_TYPE commandType, ExporterSampleRatio exporter) {
		this(secureSession, commandType);
		this.exporter = exporter;
	}
	
	public FlowExporterSampleRatioSetCommand(SecureSession secureSession, COMMAND_TYPE commandType, List<ExporterSampleRatio> exporters) {
		this(secureSession, commandType);
		this.exporters = exporters;
	}
	
	public COMMAND_TYPE getCommandType() {
		return commandType;
	}

	/**
	 * Every change of command type reapplies the action type, even though both SAVE and REMOVE map
	 * to WRITE.
	 */
	public void setCommandType(COMMAND_TYPE commandType) {
		this.commandType = commandType;
		setActionType();
	}

	public ExporterSampleRatio getExporterSampleRatio() {
		return exporter;
	}

	public void setExporterSampleRatio(ExporterSampleRatio exporter) {
		this.exporter = exporter;
	}

	public List<ExporterSampleRatio> getExportersSampleRatio() {
		return exporters;
	}

	/**
	 * A null argument is ignored, so this method cannot clear a list that is already set.
	 */
	public void setExportersSampleRatio(List<ExporterSampleRatio> exporters) {
		if(exporters!=null) this.exporters = exporters;
	}
	
	/**
	 * Null exporters are skipped, and the list is created on the first add. For example, two
	 * non-null adds on a command built without a list give a list with two elements.
	 */
	public void addExportersSampleRatio(ExporterSampleRatio exporter) {
		if(exporter!=null) {
			if(this.exporters==null) this.exporters = new ArrayList<ExporterSampleRatio>();
			this.exporters.add(exporter);
		}
	}

	/**
	 * These private helpers write the inherited actionType and logLevel fields directly. They are
	 * called from the constructor and from setCommandType.
	 */
	private void setActionType() {
		this.actionType = ActionType.WRITE;
	}

	private void setLogLevel() {		
		this.logLevel = LogLevel.WARN;
	}
}
