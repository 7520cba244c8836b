package rs.zendenix.icmynet.model.netflow.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's view settings of a traffic request: the measure, the two sides
 * a chart is split into (grouping: IN gives Out and In, SRC gives Src and Dst, INI gives initiator
 * and responder, TOTAL the total alone), the sides summed within each (summarizing), and how the
 * table is ranked and in which direction; it travels encoded as text.
 */
public class FieldSelectors implements Serializable {

	private static final long serialVersionUID = 1L;

	private Content content = Content.BYTES;
	private ArrayList<Selector> grouping = new ArrayList<Selector>();
	private ArrayList<Selector> summarizing = new ArrayList<Selector>();
	private OrderingDir orderingDir = OrderingDir.DESC;
	private OrderingOp orderingOp = OrderingOp.SUM;
	private OrderingSel orderingSel = OrderingSel.BOTH;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public List<Selector> getGrouping() {
		return grouping;
	}

	public void setGrouping(Selector groupBy) {
		grouping.clear();
		switch (groupBy) {
		case IN:
			grouping.add(Selector.OUT);
			grouping.add(Selector.IN);
			break;
		case SRC:
			grouping.add(Selector.SRC);
			grouping.add(Selector.DST);
			break;
		case INI:
			grouping.add(Selector.INI);
			grouping.add(Selector.RES);
			break;
		default:
			grouping.add(groupBy);
		}
	}

	public List<Selector> getSummarizing() {
		return summarizing;
	}

	public void addSummarizing(Selector selector) {
		summarizing.add(selector);
	}

	public OrderingOp getOrderingOp() {
		return orderingOp;
	}

	public void setOrderingOp(OrderingOp orderingOp) {
		this.orderingOp = orderingOp;
	}

	public void setOrderingDir(OrderingDir orderingDir) {
		this.orderingDir = orderingDir;
	}

	public OrderingSel getOrderingSel() {
		return orderingSel;
	}

	public void setOrderingSel(OrderingSel orderingSel) {
		this.orderingSel = orderingSel;
	}

	public boolean isOrderedByFirstSelector() {
		return orderingSel == OrderingSel.PRIMARY;
	}

	public boolean isOrderedBySecondSelector() {
		return orderingSel == OrderingSel.SECONDARY;
	}

	/** The counter fields of each grouping side (see getSelectorsWithoutContent), e.g. {bytesOut}. */
	public List<String[]> getDescriptive() {
		List<String[]> descriptive = new ArrayList<String[]>();
		for (String[] fields : getSelectorsWithoutContent()) {
			String[] named = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				named[i] = content.getFieldValue() + fields[i];
			}
			descriptive.add(named);
		}
		return descriptive;
	}

	/**
	 * The counter field suffixes of each grouping side: one array per side, holding the side
	 * combined with each summarized side (or the side alone), e.g. grouping IN summed by SRC and
	 * DST gives {SrcOut, DstOut} and {SrcIn, DstIn}.
	 */
	public List<String[]> getSelectorsWithoutContent() {
		List<String[]> selectors = new ArrayList<String[]>();
		for (Selector group : grouping) {
			String[] fields = new String[Math.max(1, summarizing.size())];
			fields[0] = group.getFieldValue();
			for (int i = 0; i < summarizing.size(); i++) {
				Selector sum = summarizing.get(i);
				fields[i] = sum.ordinal() < group.ordinal() ? sum.getFieldValue() + group.getFieldValue()
						: group.getFieldValue() + sum.getFieldValue();
			}
			selectors.add(fields);
		}
		return selectors;
	}

	/** content;grouping;summarizing;dir;op;sel, lists joined by commas. */
	public String getEncodedFieldSelectors() {
		return content.name() + ";" + join(grouping) + ";" + join(summarizing) + ";" + orderingDir.name() + ";" + orderingOp.name() + ";"
				+ orderingSel.name();
	}

	public static FieldSelectors decodeFieldSelectors(String encoded) {
		String[] parts = encoded.split(";", -1);
		FieldSelectors selectors = new FieldSelectors();
		selectors.content = Content.valueOf(parts[0]);
		selectors.grouping = split(parts[1]);
		selectors.summarizing = split(parts[2]);
		selectors.orderingDir = OrderingDir.valueOf(parts[3]);
		selectors.orderingOp = OrderingOp.valueOf(parts[4]);
		selectors.orderingSel = OrderingSel.valueOf(parts[5]);
		return selectors;
	}

	private static String join(List<Selector> selectors) {
		StringBuilder text = new StringBuilder();
		for (Selector selector : selectors) {
			text.append(text.length() == 0 ? "" : ",").append(selector.name());
		}
		return text.toString();
	}

	private static ArrayList<Selector> split(String text) {
		ArrayList<Selector> selectors = new ArrayList<Selector>();
		for (String name : text.split(",")) {
			if (!name.isEmpty()) {
				selectors.add(Selector.valueOf(name));
			}
		}
		return selectors;
	}
}
