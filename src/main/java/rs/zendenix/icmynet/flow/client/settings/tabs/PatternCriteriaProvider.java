/*
 * Contract for a settings tab that edits one kind of pattern criteria: load it from a
 * PatternCriteria list, return it as a string, validate and clear input, refresh, and activate.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;

interface PatternCriteriaProvider extends RequiresActivate {
	
	String getPatternCriteria();
	void setPatternCriteria(List<PatternCriteria> specificCriteria);
	void clearInput();
	void validate() throws InvalidInputException;
	void clearValidationMessage();	
	void refresh();
}
