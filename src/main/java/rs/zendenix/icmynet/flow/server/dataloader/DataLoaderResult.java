/*
 * Holds what a data load produced: chart datasets, summary rows, a leaf total, a plus-plus flag
 * and a top-N count, filled through setters and adders.
 */
package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;

public class DataLoaderResult
{
	/**
	 * Null until addDataset or setDatasets runs; addDataset creates the list on first use.
	 */
	private List<XYDataset> datasets;
	/**
	 * Starts empty so addSummary works at once; setSummary replaces the list, and passing null
	 * there makes the next addSummary throw.
	 */
	private List<SummaryElement> summary = new ArrayList<>();
	private SummaryElement leafTotal;
	
	// flag which marks if this is ++ request or another
	private boolean isPlusPlus;
	/**
	 * Zero unless set.
	 */
	private int topN;

	public List<XYDataset> getDatasets()
	{
		return datasets;
	}
	public void addDataset(XYDataset dataset)
	{
		if(datasets==null)
		{
			datasets = new ArrayList<>();
		}

		datasets.add(dataset);
	}
	public void setDatasets(List<XYDataset> datasets)
	{
		this.datasets = datasets;
	}
	public List<SummaryElement> getSummary()
	{
		return summary;
	}
	public void addSummary(SummaryElement summary)
	{
		this.summary.add(summary);
	}
	public void setSummary(List<SummaryElement> summary)
	{
		this.summary = summary;
	}
	public SummaryElement getLeafTotal()
	{
		return leafTotal;
	}
	public void setLeafTotal(SummaryElement total)
	{
		this.leafTotal = total;
	}
	public void setPlusPlus(boolean isPlusPlus)
	{
		this.isPlusPlus = isPlusPlus;
	}
	public boolean isPlusPlus()
	{
		return isPlusPlus;
	}
	/**
	 * @return the topN
	 */
	public int getTopN() {
		return topN;
	}
	/**
	 * @param topN the topN to set
	 */
	public void setTopN(int topN) {
		this.topN = topN;
	}
}
