/*
 * Builds column header text for flow tables from the grouping and summarizing selectors. The
 * generic overload names the grouping selector for the primary or secondary column, or "Total",
 * and adds the summarized selectors in brackets. The ViewInfo overload swaps in fixed upload and
 * download labels for user views when the column is not a total.
 */
package rs.zendenix.icmynet.flow.shared;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;

public class HeaderTextHelper {

	/**
	 * Primary reads grouping index 0 and secondary reads index 1. A missing selector leaves only
	 * the bracket part, for example " (Src)".
	 */
	public static String getHeaderText(FieldSelectors selectors, boolean isPrimary, boolean isTotal) {
		StringBuffer buff = new StringBuffer();
		
		List<Selector> grouping = selectors.getGrouping();
		
		Selector selector = null;
		if(isPrimary && grouping != null && !grouping.isEmpty()) {
			selector = grouping.get(0);
		} else if(!isPrimary && grouping != null && grouping.size() > 1) {
			selector = grouping.get(1);
		}
		if(selector != null) {
			if(isTotal) {
				buff.append("Total");
			} else {
				buff.append(selector.getFieldValue());
			}
		}
		List<Selector> summirizing = selectors.getSummarizing();
		// Only one or two summarizing selectors are written; three or more give empty brackets
		// "()".
		if(summirizing != null && !summirizing.isEmpty()) {
			buff.append(" (");
			if(summirizing.size() == 1) {
				buff.append(summirizing.get(0).getFieldValue());
			} else if(summirizing.size() == 2) {
				buff.append(summirizing.get(0).getFieldValue());
				buff.append('+');
				buff.append(summirizing.get(1).getFieldValue());
			}
			buff.append(')');
		}
		return buff.toString();
	}
	
	/**
	 * In user overviews a non-total primary column reads "Upload"; in the user mapping view it
	 * reads "Upload to". Totals, and every non-user view, fall through to the selector-based text.
	 */
	public static String getHeaderText(FieldSelectors selectors, ViewInfo viewInfo, boolean isPrimary, boolean isTotal) {
		if (isUserRelatedView(viewInfo)) {
			if (!isTotal) {
				if (isPrimary) {
					if (isUserOverview(viewInfo))
						return "Upload";
					else return "Upload to";
				} else {
					if (isUserOverview(viewInfo))
						return "Download";
					else return "Download from";
				}
			} else {
				return getHeaderText(selectors, isPrimary, isTotal);
			}
		} else return getHeaderText(selectors, isPrimary, isTotal);
	}
	
	private static boolean isUserOverview(ViewInfo viewInfo) {
		return viewInfo.equals(ViewInfo.ALL_USERS_OVERVIEW) || viewInfo.equals(ViewInfo.USER_DOMAIN_OVERVIEW);
	}
	
	private static boolean isUserRelatedView(ViewInfo viewInfo) {
		return viewInfo.equals(ViewInfo.ALL_USERS_OVERVIEW) || viewInfo.equals(ViewInfo.USER_DOMAIN_OVERVIEW) || viewInfo.equals(ViewInfo.USER_MAPPING_VIEW);
	}
}
