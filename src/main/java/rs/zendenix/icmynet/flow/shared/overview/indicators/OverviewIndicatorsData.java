/*
 * Pairs actual IndicatorsData with comparison IndicatorsData and serves as the result type of
 * IndicatorsDataRequestHandler visits.
 */
package rs.zendenix.icmynet.flow.shared.overview.indicators;

import java.io.Serializable;

import rs.zendenix.icmynet.model.netflow.IndicatorsData;

public class OverviewIndicatorsData implements Serializable {

	private static final long serialVersionUID = 1L;

	private IndicatorsData actualData;
	private IndicatorsData compareData;

	public IndicatorsData getActualData() {
		return actualData;
	}

	public void setActualData(IndicatorsData actualData) {
		this.actualData = actualData;
	}

	public IndicatorsData getCompareData() {
		return compareData;
	}

	public void setCompareData(IndicatorsData compareData) {
		this.compareData = compareData;
	}


	/**
	 * Fills both sides with IndicatorsData.empty(), so neither getter returns null; a plain new
	 * instance leaves both fields null.
	 */
	public static OverviewIndicatorsData empty() {
		OverviewIndicatorsData obj = new OverviewIndicatorsData();
		obj.setActualData(IndicatorsData.empty());
		obj.setCompareData(IndicatorsData.empty());
		return obj;
	}
}
