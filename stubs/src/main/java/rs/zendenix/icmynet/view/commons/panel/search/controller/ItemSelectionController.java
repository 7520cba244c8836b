package rs.zendenix.icmynet.view.commons.panel.search.controller;

import rs.zendenix.icmynet.view.commons.panel.search.ResultInfo;

/**
 * Stand-in for the host platform's reaction to a click or a double click on a search result.
 */
public interface ItemSelectionController {

	void onClick(ResultInfo resultInfo);

	void onDoubleClick(ResultInfo resultInfo);
}
