/*
 * Reports which exporter a removal check concerns and whether removal of its data is still
 * running; the flag is false and the name null until they are set.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class ExporterRemovalStatusCheckResponse extends Response {

    private static final long serialVersionUID = 1L;

    private String exporterName;
    private boolean dataRemovalInProgress;

    public String getExporterName() {
        return exporterName;
    }

    public void setExporterName(String exporterName) {
        this.exporterName = exporterName;
    }

    public boolean isDataRemovalInProgress() {
        return dataRemovalInProgress;
    }

    public void setDataRemovalInProgress(boolean dataRemovalInProgress) {
        this.dataRemovalInProgress = dataRemovalInProgress;
    }

}
