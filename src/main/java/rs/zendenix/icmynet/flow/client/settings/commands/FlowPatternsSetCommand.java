/*
 * Request to create, change or remove a flow pattern. It carries an Action, a Pattern object and,
 * as separate strings, the pattern's name, description and seven criteria: address, exporter,
 * service, AS, protocol, QoS and next hop. Every field is filled through setters after
 * construction, since no constructor takes any of them, and nothing here checks that the Pattern
 * and the separate strings agree.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowPatternsSetCommand extends Command<FlowPatternsSetResponse>
{
  private static final long serialVersionUID = 1L;
  /**
   * NEW_MODIFY covers both creating and updating, and REMOVE is the only other choice; the action
   * field stays null until setAction is called.
   */
  public static enum Action { NEW_MODIFY, REMOVE; }

  /**
   * Kept alongside the separate name, description and criteria strings rather than replacing them;
   * the two groups are independent fields.
   */
  private Pattern pattern;
  private Action action;
  private String patternName;
  private String patternDescription;
  /**
   * Each criterion is a plain string with no format enforced here, and each is null until its
   * setter runs.
   */
  private String addressCriteria;
  private String exporterCriteria;
  private String serviceCriteria;
  private String asCriteria;
  private String protocolCriteria;
  private String qosCriteria;
  private String nextHopCriteria;

  public FlowPatternsSetCommand()
  {
    // Both constructors mark the command as a WRITE logged at WARN, whether or not it is built
    // with a session.
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public FlowPatternsSetCommand(SecureSession session) {
    super(session);
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public Action getAction() {
    return this.action;
  }

  public void setAction(Action action) {
    this.action = action;
  }

  public String getPatternName() {
    return this.patternName;
  }

  public void setPatternName(String patternName) {
    this.patternName = patternName;
  }

  public String getPatternDescription() {
    return this.patternDescription;
  }

  public void setPatternDescription(String patternDescription) {
    this.patternDescription = patternDescription;
  }

  public String getAddressCriteria() {
    return this.addressCriteria;
  }

  public void setAddressCriteria(String addressCriteria) {
    this.addressCriteria = addressCriteria;
  }

  public String getExporterCriteria() {
    return this.exporterCriteria;
  }

  public void setExporterCriteria(String exporterCriteria) {
    this.exporterCriteria = exporterCriteria;
  }

  public String getServiceCriteria() {
    return this.serviceCriteria;
  }

  public void setServiceCriteria(String serviceCriteria) {
    this.serviceCriteria = serviceCriteria;
  }

  public String getAsCriteria() {
    return this.asCriteria;
  }

  public void setAsCriteria(String asCriteria) {
    this.asCriteria = asCriteria;
  }

  public String getProtocolCriteria() {
    return this.protocolCriteria;
  }

  public void setProtocolCriteria(String protocolCriteria) {
    this.protocolCriteria = protocolCriteria;
  }

  public String getQosCriteria() {
    return this.qosCriteria;
  }

  public void setQosCriteria(String qosCriteria) {
    this.qosCriteria = qosCriteria;
  }

  public String getNextHopCriteria() {
    return this.nextHopCriteria;
  }

  public void setNextHopCriteria(String nextHopCriteria) {
    this.nextHopCriteria = nextHopCriteria;
  }

  public Pattern getPattern() {
    return this.pattern;
  }

  public void setPattern(Pattern pattern) {
    this.pattern = pattern;
  }
}
