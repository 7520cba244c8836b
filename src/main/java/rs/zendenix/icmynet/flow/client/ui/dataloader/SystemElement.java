/*
 * Holds one named row of system statistics for a content, with minimum, maximum, average and an
 * optional total, and formats them as strings with a unit suffix. The constructors chain so every
 * variant sets content and name first, then the optional tooltip, color, base or unformatted flag.
 * Equality and hashing use name only, and ordering follows compareType.
 */
package rs.zendenix.icmynet.flow.client.ui.dataloader;

import com.google.gwt.i18n.client.NumberFormat;

import java.io.Serializable;

import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.view.framework.client.ui.util.SystemContentPresenter;

public class SystemElement implements Serializable, Comparable<SystemElement> {

	private static final long serialVersionUID = 1L;

	public static enum CompareType { NAME, MIN, MAX, AVG }
	
	/**
	 * Prefixes indexed by how many times convert divided by base; index 0 is a plain space, and
	 * scaling stops at the last entry.
	 */
	private static final String[] units = new String[] {" ", " k", " M", " G", " T"};
	
	private SystemContent content;
	private String name;
	private String tooltip;
	private Double min;
	private Double max;
	private Double avg;
	private Double total;
	private String color;
	/**
	 * When set, convert prints the value with one decimal and the suffix, skipping both scaling
	 * and the NaN dash.
	 */
	private boolean unformatted;
	/**
	 * Divisor for prefix scaling; it is 1000 unless a constructor taking base sets another value,
	 * such as 1024.
	 */
	private int base = 1000;
	
	/**
	 * Ordering key for compareTo; it defaults to NAME.
	 */
	private CompareType compareType = CompareType.NAME;
	
	public SystemElement() {
		
	}
	
	/**
	 * Sets unformatted explicitly, so every chained constructor starts with scaling on.
	 */
	public SystemElement(SystemContent content, String name) {
		this.name = name;
		this.content = content;
		this.unformatted = false;
	}
	
	public SystemElement(SystemContent content, String name, Double min, Double max, Double avg, Double total) {
		this(content, name);
		this.min = min;
		this.max = max;
		this.avg = avg;
		this.total = total;
	}
	
	public SystemElement(SystemContent content, String name, String tooltip, Double min, Double max, Double avg, Double total) {
		this(content, name, min, max, avg, total);
		this.tooltip = tooltip;
	}
	
	public SystemElement(SystemContent content, String name, String tooltip, Double min, Double max, Double avg, Double total, boolean unformatted) {
		this(content, name, tooltip, min, max, avg, total);
		this.unformatted = unformatted;
	}
	
	public SystemElement(SystemContent content, String name, String tooltip, Double min, Double max, Double avg, Double total, String color) {
		this(content, name, tooltip, min, max, avg, total);
		this.color = color;
	}
	
	public SystemElement(SystemContent content, String name, String tooltip, Double min, Double max, Double avg, Double total, String color, boolean unformatted) {
		this(content, name, tooltip, min, max, avg, total);
		this.color = color;
		this.unformatted = unformatted;
	}
	
	public SystemElement(SystemContent content, String name, Double min, Double max, Double avg, Double total, int base) {
		this(content, name, min, max, avg, total);
		this.base = base;
	}
	
	public SystemElement(SystemContent content, String name, String tooltip, Double min, Double max, Double avg, Double total, int base) {
		this(content, name, min, max, avg, total, base);
		this.tooltip = tooltip;
	}
	
	public SystemElement(SystemContent content, String name, String tooltip, Double min, Double max, Double avg, Double total, int base, String color) {
		this(content, name, tooltip, min, max, avg, total, base);
		this.color = color;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	/**
	 * Equality uses name alone, matching hashCode, so rows with equal names collapse in sets
	 * whatever their values.
	 */
	@Override
	public boolean equals(Object obj) {
		if  (this == obj) {
			return true;
		}
		if (obj instanceof SystemElement) {
			return name.equals(((SystemElement)obj).getName());
		} else {
			return false;
		}
	}
	
	/**
	 * MIN, MAX and AVG compare the raw Double values, not the formatted strings, in ascending
	 * order.
	 */
	@Override
	public int compareTo(SystemElement o) {
		
		switch(compareType) {
			case NAME: return name.compareTo(o.name);
			case MIN: return min.compareTo(o.min);
			case MAX: return max.compareTo(o.max);
			case AVG: return avg.compareTo(o.avg);
		}
		return 0;
	}
	
	private String getSuffix() {
		return SystemContentPresenter.asUnitVolume(content);
	}
	
	/**
	 * Scales by base until the value is no longer above it. With base 1024, 3,145,728 becomes 3.0
	 * at index 2 and prints with the M prefix. Unlike the summary formatter, the prefix is
	 * appended as it is, without localization.
	 */
	private String convert(Double value, String suffix) {
		NumberFormat oneDecimalDigit = NumberFormat.getFormat("#0.0");
		
		if (unformatted) {
			return oneDecimalDigit.format(value) + " " + suffix;
		}
		
		if (value.isNaN()) {
			return "-";
		}
		int index = 0;
		while (value > base && index < units.length - 1) {
			value = value / base;
			index++;
		}
		if (value == 0) {
			return "0.0" + " " + suffix;
		}
		// Below 0.1 after scaling, a bound is shown; units[index] already begins with a space, so
		// it separates the bound from the prefix.
		if (value < 0.1)
			return "< 0.1" + units[index] + suffix;
		else {
			return oneDecimalDigit.format(value) + " " + units[index] + suffix;
		}
	}
	
	/**
	 * Same rule as the summary percentage: a zero total or value gives (0.0 %), and shares at or
	 * below 0.1 percent give (<0.1 %).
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

	
	public String getName() {
		return name;
	}
	
	/**
	 * Falls back to name when no tooltip was given.
	 */
	public String getTooltip() {
		return tooltip != null ? tooltip : name;
	}
	
	public String getMin() {
		return convert(min, this.getSuffix());
	}

	public String getMax() {
		return convert(max, this.getSuffix());
	}

	public Double getAvgValue() {
		return avg;
	}
	
	/**
	 * Both operands are truncated to long before the percentage, so an average of 12.7 against a
	 * total of 50.9 becomes 12 of 50, shown as (24.0 %).
	 */
	public String getAvg() {
		if (getTotal() != null) {
			return convert(avg, this.getSuffix()) + " " + getPercentage(getAvgValue().longValue(), getTotal().longValue());
		} else {
			return convert(avg, this.getSuffix());
		}
	}
	
	public String getColor() {
		return color;
	}

	public Double getTotal() {
		return total;
	}
}
