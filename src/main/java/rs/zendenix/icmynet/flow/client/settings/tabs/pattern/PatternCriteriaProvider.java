/*
 * Contract for a pattern-editor tab: it loads criteria into its inputs, writes them back as a
 * criteria string, clears and validates input, and refreshes layout, with activation inherited
 * from RequiresActivate.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.pattern;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;

public interface PatternCriteriaProvider extends RequiresActivate {

    String getPatternCriteria();

    void setPatternCriteria(List<PatternCriteria> patternCriteria);

    void clearInput();

    void validate() throws InvalidInputException;

    void clearValidationMessage();

    void refresh();
}
