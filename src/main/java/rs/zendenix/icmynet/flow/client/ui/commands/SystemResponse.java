/*
 * Holds the data returned for a SystemCommand as two maps keyed by SystemContent: one chart
 * dataset per content, and a list of SystemElement entries per content.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SystemElement;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class SystemResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Both maps start empty, so the getters return a non-null map unless a setter has replaced it
     * with null.
     */
    private Map<SystemContent, XYDataset> datasets = new HashMap<SystemContent, XYDataset>();
    private Map<SystemContent, List<SystemElement>> systemElementMap = new HashMap<SystemContent, List<SystemElement>>();

    public Map<SystemContent, XYDataset> getDatasets() {
        return datasets;
    }

    /**
     * Stores the given map reference itself; no entries are copied.
     */
    public void setDatasets(Map<SystemContent, XYDataset> datasets) {
        this.datasets = datasets;
    }

    public Map<SystemContent, List<SystemElement>> getSystemElementMap() {
        return systemElementMap;
    }

    public void setSystemElementMap(Map<SystemContent, List<SystemElement>> systemElementMap) {
        this.systemElementMap = systemElementMap;
    }

}
