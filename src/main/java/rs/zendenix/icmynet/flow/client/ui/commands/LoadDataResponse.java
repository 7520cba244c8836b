/*
 * Returns loaded chart data as a list of XYDataset objects, along with summary rows, a separate
 * leaf total row, a plus-plus flag, a top-N value and a related image string.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class LoadDataResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<XYDataset> datasets;
	/**
	 * Starts as an empty list, so getSummary returns a list rather than null unless
	 * setSummary(null) is called; datasets, by contrast, stays null until it is set.
	 */
	private List<SummaryElement> summary = new ArrayList<SummaryElement>();
	private SummaryElement leafTotal;
	private boolean isPlusPlus;
	/**
	 * Defaults to 0 until setTopN is called.
	 */
	private int topN;
	private String relatedImage;

	public List<XYDataset> getDatasets() {
		return datasets;
	}

	public void setDatasets(List<XYDataset> datasets) {
		this.datasets = datasets;
	}

	public List<SummaryElement> getSummary() {
		return summary;
	}

	public void setSummary(List<SummaryElement> summary) {
		this.summary = summary;
	}

	public SummaryElement getLeafTotal() {
	    return leafTotal;
	}

	public void setLeafTotal(SummaryElement total) {
	    this.leafTotal = total;
	}

	public void setPlusPlus(boolean isPlusPlus) {
		this.isPlusPlus = isPlusPlus;
	}

	public boolean isPlusPlus() {
		return isPlusPlus;
	}

	public int getTopN() {
		return topN;
	}

	public void setTopN(int topN) {
		this.topN = topN;
	}

	public void setRelatedImage(String relatedImage) {
		this.relatedImage = relatedImage;
	}

	public String getRelatedImage() {
		return relatedImage;
	}

}
