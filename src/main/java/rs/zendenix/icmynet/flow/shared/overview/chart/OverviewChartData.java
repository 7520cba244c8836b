/*
 * Pairs an actual DatasetWrapper with a comparison one and is the result type of every
 * ChartDataRequestHandler visit. Both fields start as new, empty wrappers, so the getters return
 * non-null values unless a setter was passed null.
 */
package rs.zendenix.icmynet.flow.shared.overview.chart;

import java.io.Serializable;

public class OverviewChartData implements Serializable {

	private static final long serialVersionUID = 1L;

	private DatasetWrapper actualDataset = new DatasetWrapper();
	private DatasetWrapper compareDataset = new DatasetWrapper();

	public DatasetWrapper getActualDataset() {
		return actualDataset;
	}

	public void setActualDataset(DatasetWrapper actualDataset) {
		this.actualDataset = actualDataset;
	}

	public DatasetWrapper getCompareDataset() {
		return compareDataset;
	}

	public void setCompareDataset(DatasetWrapper compareDataset) {
		this.compareDataset = compareDataset;
	}

}
