/*
 * Writes one CSV file for a raw-flow export. The constructor fixes the column list from
 * RawTableConfiguration. setParams and setLanguage must come before open, because open uses the
 * sort, group and filter settings and the language to build the header row. addFlowElements can
 * then append rows any number of times, and finish closes the writer that open created.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.rawdata.data.FlowElement;
import rs.zendenix.icmynet.flow.server.rawdata.RawColumnDescriptor;
import rs.zendenix.icmynet.flow.server.rawdata.util.RawTablePresenter;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;

public class FlowCSVExport {
	/**
	 * The column names in table order; the header and every data row follow this order.
	 */
	private Logger logger = LogManager.getLogger(FlowCSVExport.class);
	private String groupBy;
	private String orderBy;
	private SortDirection sortDirection;
	private HashMap<String, String> filterByMap;
	private List<RawColumnDescriptor> tableConfiguration;
	private ArrayList<String> columns;
	private BufferedWriter writer = null;
	private String language;

	/**
	 * Copies each descriptor's name once, so the header and the rows always use the same column
	 * order.
	 */
	public FlowCSVExport() {
		tableConfiguration = new RawTableConfiguration().getTableConfiguration();
		columns = new ArrayList<String>();
		for (RawColumnDescriptor col : tableConfiguration) {
			columns.add(col.getName());
		}
	}

	/**
	 * Writes the header, one quoted cell per column. A cell can carry a group marker, a sort
	 * marker and a filter tag, so a grouped, ascending sort column shows "Name [group] [asc]". Any
	 * failure while opening or writing is only logged, and the writer may then be left null.
	 */
	public void open(String fullPath) {
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath), "UTF-8"));
			StringBuffer sb = new StringBuffer();

			RawTablePresenter presenter = new RawTablePresenter(language);

			for (String col : columns) {
				String localizedHeaderName = presenter.getHeaderName(col);

				sb.append("\"").append(localizedHeaderName);

				if (col.equals(groupBy)) {
					sb.append(" [").append(presenter.getHeaderProperty(RawTablePresenter.HeaderProperty.GROUPBY)).append("]");
				}

				// No sort marker is added when setParams cleared orderBy because the direction was
				// null or NONE.
				if (col.equals(orderBy)) {
					if (sortDirection == SortDirection.ASCENDING) {
						sb.append(" [").append(presenter.getHeaderProperty(RawTablePresenter.HeaderProperty.SORTASC)).append("]");
					} else {
						sb.append(" [").append(presenter.getHeaderProperty(RawTablePresenter.HeaderProperty.SORTDESC)).append("]");
					}
				}

				if (filterByMap != null) {
					String filter = filterByMap.get(col);
					if (filter != null) {
						sb.append("[").append("filter: " + filter).append(']');
					}
				}
				sb.append("\",");
			}
			// Turns the trailing comma after the last cell into the line end, so "\"A\",\"B\","
			// becomes "\"A\",\"B\"\n".
			sb.setCharAt(sb.length()-1, '\n');
			writer.write(sb.toString());
			writer.flush();
		} catch (UnsupportedEncodingException e) {
			logger.fatal("Unsupported UTF-8 encoding", e);
		} catch (FileNotFoundException e) {
			logger.fatal("File not found", e);
		} catch (IOException e) {
			logger.fatal("Error while writing to file", e);
		}
	}

	public List<RawColumnDescriptor> getTableConfiguration() {
		return tableConfiguration;
	}

	/**
	 * Builds one line per element with its values in column order, then writes the whole batch at
	 * once. An empty list writes nothing.
	 */
	public void addFlowElements(List<FlowElement> flows) {
		StringBuffer sb = new StringBuffer();

		for (FlowElement flowElement : flows) {
			for (String col : columns) {
				String displayValue = null;

				// The count columns take the plain value so they stay numeric, while all other
				// columns take the formatted display value.
				if(col.equals("Bytes") || col.equals("Packets") || col.equals("Flows")) {
					displayValue = flowElement.getValue(col).getValue();
				} else {
					displayValue = flowElement.getValue(col).getDisplayValue();
				}

				sb.append(displayValue).append(',');
			}
			// As in the header, the last comma of each row becomes its newline.
			sb.setCharAt(sb.length()-1, '\n');
		}

		// A write error is logged and rethrown unchecked, so the caller can tell that rows were lost.
		try {
			writer.write(sb.toString());
			writer.flush();
		} catch (IOException e) {
			logger.fatal("Error while writing to file", e);
			throw new RuntimeException("Error while writing to file", e);
		}
	}

	/**
	 * Must follow open; an error while closing is only logged.
	 */
	public void finish() {
		try {
			writer.close();
		} catch (IOException e) {
			logger.fatal("Error while closing file", e);
		}
	}

	/**
	 * When the direction is null or NONE, orderBy is cleared and the stored sortDirection keeps
	 * its previous value.
	 */
	public void setParams(String orderBy, SortDirection sortDirection, String groupBy, HashMap<String, String> filterByMap) {
		this.orderBy = orderBy;
		if (sortDirection == null || sortDirection == SortDirection.NONE) {
			this.orderBy = null;
		} else {
			this.sortDirection = sortDirection;
		}
		this.groupBy = groupBy;
		this.filterByMap = filterByMap;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

}
