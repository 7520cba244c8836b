/*
 * Holds one entry of a traffic summary, identified by key, with per-Content sums for the positive,
 * negative and combined directions, one maximum for each direction, and a parallel set of totals
 * used as the denominator for percentages. The content field selects which map entry the
 * no-argument getters and setters use. It also selects the unit suffix, the bytes-to-bits factor
 * and the scaling base used by the formatting helpers. The string getters turn sums into averages
 * or volumes, scale them through convert, and append a share of the totals when totals exist.
 * Sorting follows compareType, while equality and hashing follow key only.
 */
package rs.zendenix.icmynet.flow.client.ui.dataloader;

import com.google.gwt.i18n.client.NumberFormat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

import rs.zendenix.icmynet.flow.client.ui.common.UnitPresenter;
import rs.zendenix.icmynet.model.event.EventSummary;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;
import rs.zendenix.icmynet.view.framework.client.ui.util.ContentPresenter;

public class SummaryElement implements Serializable, Comparable<SummaryElement> {

	private static final long serialVersionUID = 1L;

	/**
	 * Selects the value compareTo sorts by; SUMTOT compares the combined sums and MAXTOT the
	 * combined maxima.
	 */
	public static enum CompareType { SUMPOS, SUMNEG, SUMTOT, MAXPOS, MAXNEG, MAXTOT, NAME }
	
	/**
	 * Metric prefixes indexed by how many times convert divided by its base; index 0 is a plain
	 * space so no prefix shows, and scaling stops at the last entry.
	 */
	private static final String[] units = new String[] {" ", " k", " M", " G", " T"};
	
	private String key;
	private String name;
	private String description;
	private String hostname;
	private LinkedList<WhoisResponse> whoisResponseList = new LinkedList<WhoisResponse>();
	/**
	 * Current content: it picks the map entry the no-argument sum accessors read and write, and it
	 * selects the suffix, the bytes-to-bits factor and the volume base.
	 */
	private Content cnt;
	private Long interval;
	/**
	 * Sums are keyed by content, so one element can hold values for several contents at once;
	 * missing keys read back as 0 through the getters.
	 */
	private HashMap<Content, Long> sumPositive;
	private HashMap<Content, Long> sumNegative;
	private HashMap<Content, Long> sumBoth;
	private Long maxPositive;
	private Long maxNegative;
	private Long maxBoth;
	/**
	 * Totals serve only as denominators for percentages; setNullTotal sets them to null, which
	 * turns the percentage suffix off in the string getters.
	 */
	private HashMap<Content, Long> totalSumPositive;
	private HashMap<Content, Long> totalSumNegative;
	private HashMap<Content, Long> totalSumBoth;
	private Long totalMaxPositive;
	private Long totalMaxNegative;
	private Long totalMaxBoth;
	private CompareType compareType = CompareType.SUMTOT;
	private boolean isSourceInitiator = true;
	private EventSummary events;
	private Element element;
	private Type type;
	
	/**
	 * All six maps are created up front so the setters can put into them without null checks; the
	 * maxima stay null until set.
	 */
	public SummaryElement() {
		sumPositive = new HashMap<Content, Long>();
		sumNegative = new HashMap<Content, Long>();
		sumBoth = new HashMap<Content, Long>();
		totalSumPositive = new HashMap<Content, Long>();
		totalSumNegative = new HashMap<Content, Long>();
		totalSumBoth = new HashMap<Content, Long>();
	}
	
	public EventSummary getEvents() {
		return events;
	}

	public void setEvents(EventSummary events) {
		this.events = events;
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Content getContent() {
		return cnt;
	}

	public void setContent(Content cnt) {
		this.cnt = cnt;
	}

	public Long getInterval() {
		return interval;
	}

	public void setInterval(Long interval) {
		this.interval = interval;
	}

	public Long getSumPositive() {
		return this.getSumPositive(this.cnt);
	}
	
	/**
	 * Returns 0 instead of null when no sum was stored for that content, so callers can unbox and
	 * compare without checks.
	 */
	public Long getSumPositive(Content cnt) {
		if (sumPositive.get(cnt) == null) {
			return new Long(0);
		}
		return sumPositive.get(cnt);
	}

	public void setSumPositive(Long sumPositive) {
		this.setSumPositive(this.cnt, sumPositive);
	}
	
	public void setSumPositive(Content cnt, Long sumPositive) {
		this.sumPositive.put(cnt, sumPositive);
	}

	public Long getSumNegative() {
		return this.getSumNegative(this.cnt);
	}
	
	public Long getSumNegative(Content cnt) {
		if (sumNegative.get(cnt) == null) {
			return new Long(0);
		}
		return sumNegative.get(cnt);
	}

	public void setSumNegative(Long sumNegative) {
		this.setSumNegative(this.cnt, sumNegative);
	}
	
	public void setSumNegative(Content cnt, Long sumNegative) {
		this.sumNegative.put(cnt, sumNegative);
	}

	public Long getSumBoth() {
		return this.getSumBoth(this.cnt);
	}
	
	public Long getSumBoth(Content cnt) {
		if (sumBoth.get(cnt) == null) {
			return new Long(0);
		}
		return sumBoth.get(cnt);
	}

	public void setSumBoth(Long sumBoth) {
		this.setSumBoth(this.cnt, sumBoth);
	}
	
	public void setSumBoth(Content cnt, Long sumBoth) {
		this.sumBoth.put(cnt, sumBoth);
	}

	/**
	 * Substitutes 0 for an unset maximum; isMaxPositiveNull tells an unset value apart from a real
	 * 0.
	 */
	public Long getMaxPositive() {
		if (maxPositive == null) {
			return new Long(0);
		}
		
		return maxPositive;
	}
	
	public boolean isMaxPositiveNull() {
		return maxPositive == null;
	}

	public void setMaxPositive(Long maxPositive) {
		this.maxPositive = maxPositive;
	}

	public Long getMaxNegative() {
		if (maxNegative == null) {
			return new Long(0);
		}
		return maxNegative;
	}
	
	public boolean isMaxNegativeNull() {
		return maxNegative == null;
	}

	public void setMaxNegative(Long maxNegative) {
		this.maxNegative = maxNegative;
	}

	public Long getMaxBoth() {
		if (maxBoth == null) {
			return new Long(0);
		}
		return maxBoth;
	}

	public boolean isMaxBothNull() {
		return maxBoth == null;
	}

	public void setMaxBoth(Long maxBoth) {
		this.maxBoth = maxBoth;
	}

	/**
	 * Returns null, rather than 0, once setNullTotal has cleared the totals; otherwise it returns
	 * the entry for the current content, or 0 if there is none.
	 */
	public Long getTotalSumPositive() {
		if (totalSumPositive == null) {
			return null;
		}
		return this.getTotalSumPositive(this.cnt);
	}

	public Long getTotalSumPositive(Content cnt) {
		if (this.totalSumPositive.get(cnt) == null) {
			return new Long(0);
		}
		return this.totalSumPositive.get(cnt);
	}
	
	public void setTotalSumPositive(Long totalSumPositive) {
		this.setTotalSumPositive(this.cnt, totalSumPositive);
	}
	
	public void setTotalSumPositive(Content cnt, Long totalSumPositive) {
		this.totalSumPositive.put(cnt, totalSumPositive);
	}
	
	public Long getTotalSumNegative() {
		if (totalSumNegative == null) {
			return null;
		}
		return this.getTotalSumNegative(this.cnt);
	}

	public Long getTotalSumNegative(Content cnt) {
		if (this.totalSumNegative.get(cnt) == null) {
			return new Long(0);
		}
		return this.totalSumNegative.get(cnt);
	}
	
	public void setTotalSumNegative(Long totalSumNegative) {
		this.setTotalSumNegative(this.cnt, totalSumNegative);
	}
	
	public void setTotalSumNegative(Content cnt, Long totalSumNegative) {
		this.totalSumNegative.put(cnt, totalSumNegative);
	}

	public Long getTotalSumBoth() {
		if (totalSumBoth == null) {
			return null;
		}
		return this.getTotalSumBoth(this.cnt);
	}
	
	public Long getTotalSumBoth(Content cnt) {
		if (this.totalSumBoth.get(cnt) == null) {
			return new Long(0);
		}
		return this.totalSumBoth.get(cnt);
	}
	
	public void setTotalSumBoth(Long totalSumBoth) {
		this.setTotalSumBoth(this.cnt, totalSumBoth);
	}
	
	public void setTotalSumBoth(Content cnt, Long totalSumBoth) {
		this.totalSumBoth.put(cnt, totalSumBoth);
	}
	
	public Long getTotalMaxPositive() {
		return totalMaxPositive;
	}

	public void setTotalMaxPositive(Long totalMaxPositive) {
		this.totalMaxPositive = totalMaxPositive;
	}
	
	public Long getTotalMaxNegative() {
		return totalMaxNegative;
	}

	public void setTotalMaxNegative(Long totalMaxNegative) {
		this.totalMaxNegative = totalMaxNegative;
	}
	
	public Long getTotalMaxBoth() {
		return totalMaxBoth;
	}

	public void setTotalMaxBoth(Long totalMaxBoth) {
		this.totalMaxBoth = totalMaxBoth;
	}

	/**
	 * Clears every total, including the maps; the string getters then omit the percentage, and the
	 * no-argument total sum getters return null.
	 */
	public void setNullTotal() {
		totalMaxPositive = null;
		totalMaxNegative = null;
		totalMaxBoth = null;
		totalSumPositive = null;
		totalSumNegative = null;
		totalSumBoth = null;
	}
	
	/**
	 * Average rate for the current content: the sum, times 8 when the content is BYTES, divided by
	 * interval. For example, 1,000,000 bytes over an interval of 100 gives 8,000,000 / 100 =
	 * 80,000, shown as 80.0 with the kilo prefix and the throughput suffix. Unlike the negative
	 * and combined variants, it always formats and shows 0 when nothing was stored.
	 */
	public String getAveragePositive() {
		
		// Convert data to bits if forwarded in bytes
		String avrg = convertToThroughput(new Double(getSumPositive(this.cnt) * (this.cnt == Content.BYTES ? 8 : 1)) / interval);
		return totalSumPositive == null ? avrg : avrg + " " + getPercentage(getSumPositive(), getTotalSumPositive());
	}
	
	public String getAverageNegative() {
		// Returns null when no negative sum exists for the current content, so a missing value
		// stays distinguishable from a zero one.
		if (sumNegative.get(this.cnt) != null) {
			
			// Convert data to bits if forwarded in bytes
			String avrg = convertToThroughput(new Double(getSumNegative(this.cnt) * (this.cnt == Content.BYTES ? 8 : 1)) / interval);			
			return totalSumNegative == null ? avrg : avrg + " " + getPercentage(getSumNegative(), getTotalSumNegative());
		}
		return null;
	}
	
	public String getAverageBoth() {
		if (sumBoth.get(this.cnt) != null) {
			
			// Convert data to bits if forwarded in bytes
			String avrg = convertToThroughput(new Double(getSumBoth(this.cnt) * (this.cnt == Content.BYTES ? 8 : 1)) / interval);
			return totalSumBoth == null ? avrg : avrg + " " + getPercentage(getSumBoth(), getTotalSumBoth());
		}
		return null;
	}
	
	/**
	 * Volume, not rate: the raw sum is scaled with base 1024 for BYTES and 1000 otherwise, then
	 * followed by the share of the total when totals are set.
	 */
	public String getSummaryPositive() {
		String sum = convertToVolume(new Double(getSumPositive(this.cnt)));
		return totalSumPositive == null ? sum : sum + " " + getPercentage(getSumPositive(), getTotalSumPositive());
	}
	
	public String getSummaryNegative() {
		if (sumNegative.get(this.cnt) != null) {
			String sum = convertToVolume(new Double(getSumNegative(this.cnt)));
			return totalSumNegative == null ? sum : sum + " " + getPercentage(getSumNegative(), getTotalSumNegative());
		}
		return null;
	}
	
	public String getSummaryBoth() {
		if (sumBoth.get(this.cnt) != null) {
			String sum = convertToVolume(new Double(getSumBoth(this.cnt)));
			return totalSumBoth == null ? sum : sum + " " + getPercentage(getSumBoth(), getTotalSumBoth());
		}
		return null;	
	}
	
	/**
	 * Maxima are formatted as throughput exactly as stored, without the bytes-to-bits factor or
	 * the interval division used for averages; the result is null when unset.
	 */
	public String getMaximumPositive() {
		if (maxPositive != null) {
			return convertToThroughput(new Double(maxPositive));
		}
		return null;
	}
	
	public String getMaximumNegative() {
		if (maxNegative != null) {
			return convertToThroughput(new Double(maxNegative));
		}
		return null;
	}
	
	public String getMaximumBoth() {
		if (maxBoth != null) {
			return convertToThroughput(new Double(maxBoth));
		}
		return null;
	}
	
	private String convertToThroughput(Double value) {
		return convert(value, getThroughputSuffix(), 1000d);
	}
	
	private String convertToVolume(Double value) {
		return convert(value, getVolumeSuffix(), this.cnt == Content.BYTES ? 1024d : 1000d);
	}
	
	/**
	 * Divides by base while the value is strictly greater than base, up to the last prefix. For
	 * example, 2,500,000 with base 1000 becomes 2.5 at index 2, while exactly 1000 stays at index
	 * 0 and prints as 1000.0. NaN, such as 0 divided by an interval of 0, prints as a dash.
	 */
	private String convert(Double value, String suffix, Double base) {
		if (value.isNaN()) {
			return "-";
		}
		int index = 0;
		while (value > base && index < units.length - 1) {
			value = value / base;
			index++;
		}
		// Zero is printed without any prefix, whatever index it reached.
		if (value == 0) {
			return "0.0" + " " + suffix;
		}
		// Values that would round to nothing at one decimal are shown as a bound rather than as
		// 0.0.
		if (value < 0.1) {
			return "< 0.1 " + UnitPresenter.getLocalizedMetricPrefix(units[index]) + suffix;
		}

		// If formatting throws, the exception text is printed and an empty string is returned.
		try {
			NumberFormat oneDecimalDigit = NumberFormat.getFormat("#0.0");
			return oneDecimalDigit.format(value) + " " + UnitPresenter.getLocalizedMetricPrefix(units[index]) + suffix;
		} catch (Exception e) {
			System.out.println("BACKO EXCEPTION " + e.toString());
			return "";
		}
	}

	private String getThroughputSuffix() {
		return ContentPresenter.asThroughputSymbol(this.cnt);
	}
	
	private String getVolumeSuffix() {
		return ContentPresenter.asVolumeSymbol(this.cnt);
	}
	
	/**
	 * Share of value in total, with one decimal: 25 of 200 gives 12.5, shown as (12.5 %). A zero
	 * total or value yields (0.0 %), and anything at or below 0.1 percent, such as 1 of 2,000
	 * (0.05), yields (<0.1 %).
	 */
	private String getPercentage(Long value, Long total) {
		if (total == 0) {
			return "(0.0 %)";
		}
		if (value == 0) {
			return "(0.0 %)";
		}
				
		Double p = new Double(value) / new Double(total) * 100;
		
		if (p > 0.1) {
			NumberFormat oneDecimalDigit = NumberFormat.getFormat("#0.0");
			return "(" + oneDecimalDigit.format(p) + " %)";		
		} else {
			return "(<0.1 %)";
		}	
	}
	
	/**
	 * Hash and equality depend on key only, so two elements with the same key match in hash
	 * collections whatever their sums; key must be set before either method is called.
	 */
	@Override
	public int hashCode() {
		return key.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if  (this == obj) {
			return true;
		}
		if (obj instanceof SummaryElement) {
			return key.equals(((SummaryElement)obj).getKey());
		} else {
			return false;
		}
	}

	/**
	 * Ascending order by the value compareType picks. This element's compareType and content are
	 * used for both sides, so the other element's settings play no part. Null maxima and missing
	 * sums compare as 0.
	 */
	@Override
	public int compareTo(SummaryElement o) {
		
		switch(compareType) {
			case SUMPOS: return this.getSumPositive(this.cnt).compareTo(o.getSumPositive(this.cnt));
			case SUMNEG: return this.getSumNegative(this.cnt).compareTo(o.getSumNegative(this.cnt));
			case SUMTOT: return this.getSumBoth(this.cnt).compareTo(o.getSumBoth(this.cnt));
			case MAXPOS: return this.getMaxPositive().compareTo(o.getMaxPositive());
			case MAXNEG: return this.getMaxNegative().compareTo(o.getMaxNegative());
			case MAXTOT: return this.getMaxBoth().compareTo(o.getMaxBoth());
			case NAME: return this.getName().compareTo(o.getName());
		}
		return 0;
	}

	public void setCompareType(CompareType type) {
		this.compareType = type;
	}
	
	/**
	 * Snapshots the current maxima and sums as totals; map entries are copied per content,
	 * overwriting entries with the same content and leaving other entries in place.
	 */
	public void copyValuesToTotal() {
		totalMaxPositive = maxPositive;
		totalMaxNegative = maxNegative;
		totalMaxBoth = maxBoth;
		for (Content cont : sumPositive.keySet()) {
			totalSumPositive.put(cont, sumPositive.get(cont));
		}
		for (Content cont : sumNegative.keySet()) {
			totalSumNegative.put(cont, sumNegative.get(cont));
		}
		for (Content cont : sumBoth.keySet()) {
			totalSumBoth.put(cont, sumBoth.get(cont));
		}
	}
	
	/**
	 * Swaps the positive and negative sides by exchanging references for sums, maxima, total sums
	 * and total maxima; the combined values and combined totals stay where they are.
	 */
	public void swapPositiveAndNegativeValues() {
		
		HashMap<Content, Long> sumTemp = sumPositive;
		sumPositive = sumNegative;
		sumNegative = sumTemp;
		
		Long maxTemp = maxPositive;
		maxPositive = maxNegative;
		maxNegative = maxTemp;
		
		HashMap<Content, Long> totalSumTemp = totalSumPositive;
		totalSumPositive = totalSumNegative;
		totalSumNegative = totalSumTemp;
		
		Long totalMaxTemp = totalMaxPositive;
		totalMaxPositive = totalMaxNegative;
		totalMaxNegative = totalMaxTemp;
	}
	
	/**
	 * True only when all three sums for the current content are 0, which includes sums that were
	 * never stored.
	 */
	public boolean isZero() {
		return getSumPositive().longValue() == 0 && getSumNegative().longValue() == 0 && getSumBoth().longValue() == 0; 
	}
	
	/**
	 * Falls back to name when no description was set.
	 */
	public String getDescription() {
		return description != null ? description : name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LinkedList<WhoisResponse> getWhoisResponseList() {
		return whoisResponseList;
	}

	public void setWhoisResponseList(LinkedList<WhoisResponse> whoisResponseList) {
		this.whoisResponseList = whoisResponseList;
	}
	
	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	public String toString() {
		return key;
	}
	
	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}
	
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isSourceInitiator() {
		return isSourceInitiator;
	}

	public void setIsSourceInitiator(boolean isSourceInitiator) {
		this.isSourceInitiator = isSourceInitiator;
	}
}
