/*
 * Builds one chart title string in steps: the constructor reads a name, an optional ancestor and
 * an optional description from whichever tree node or model object is given, and title(),
 * description(), selectors() and units() each append their part to a shared buffer. Each call
 * returns the builder, so the parts chain in the order called. get() returns the text and clears
 * both buffers. Traced example: an InterfaceNode whose owner is "R1", named "eth0", described
 * "uplink", with type HOST and grouping holding OUT and IN and summarizing holding SRC, gives "R1
 * :: eth0 (uplink), +Out/-In (Src) [" plus the content's unit text plus "]".
 */
package rs.zendenix.icmynet.flow.shared;

import java.util.Arrays;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.Subdevice;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.utility.CommonDisplayTitle;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;

public class ChartTitleBuilder {
	
	private Type type;
	private FieldSelectors fieldSelectors;
	private Content content;
	/**
	 * Description cut-off in characters, used by description(); setMaxDecsriptionLenght changes it
	 * per instance.
	 */
	private int MAX_DESCRIPTION_LENGTH = 30;

	/**
	 * Holds the title being assembled; only reset() and get() clear it.
	 */
	private StringBuilder sb;
	private String ancestor;
	private String name;
	private String description;
	/**
	 * Collects the selector hint separately, so selectors() can tell whether anything was added
	 * before it writes the ", " separator.
	 */
	private StringBuilder selectors;
	private CommonDisplayItem identifier;
	
	/**
	 * Only the first matching instanceof branch fills the fields, so the order of the checks
	 * decides which getters are used for a type that matches several. Types that match no branch
	 * leave name, ancestor and description null.
	 */
	private ChartTitleBuilder (Type type, FieldSelectors fieldSelectors, Content content, CommonDisplayItem identifier) {
		this.type = type;
		this.fieldSelectors = fieldSelectors;
		this.content = content;
		this.sb = new StringBuilder();
		this.selectors = new StringBuilder();
		this.identifier = identifier;
		
		// CommonDisplayTitle is tested first, so an identifier of that type takes only its display
		// text and no description.
		if(identifier instanceof CommonDisplayTitle) {
			this.name = identifier.getDisplayText();
		} else if(identifier instanceof ExporterNode) {
        	this.name = ((ExporterNode)identifier).getExporterName();
        	this.description = ((ExporterNode)identifier).getExporterDescription();
        } else if(identifier instanceof InterfaceNode) {
        	InterfaceNode intfc = (InterfaceNode)identifier;
        	this.ancestor = intfc.getOwner().getExporterName();
        	this.name = intfc.getInterfaceName();
        	this.description = intfc.getInterfaceDescription();
        } else if(identifier instanceof PatternNode) {
        	this.name = ((PatternNode)identifier).getPatternName();
        	this.description = ((PatternNode)identifier).getPatternDescription();
        } else if(identifier instanceof SubnetNode) {
        	SubnetNode subnet = (SubnetNode)identifier;
        	this.ancestor = subnet.getPatternName();
        	this.name = subnet.getSubnetName() + " [" + subnet.getSubnetAddress() + "]";
        	this.description = subnet.getSubnetDescription();
        } else if(identifier instanceof SubnetSetNode) {
        	SubnetSetNode set = (SubnetSetNode)identifier;
        	this.ancestor = set.getPatternName();
        	this.name = set.getSubnetSetName();
        	this.description = set.getSubnetSetDescription();
        } else if(identifier instanceof Device) {
        	this.name = ((Device)identifier).getName();
        	this.description = ((Device)identifier).getDescription();
        } else if(identifier instanceof Subdevice) {
        	this.name = ((Subdevice)identifier).getName();
        	this.description = ((Subdevice)identifier).getDescription();
        } else if(identifier instanceof Pattern) {
        	this.name = ((Pattern)identifier).getPatternName();
        	this.description = ((Pattern)identifier).getPatternDescription();
        } else if(identifier instanceof Subnet) {
        	this.name = ((Subnet)identifier).getSubnetName();
        	this.description = ((Subnet)identifier).getSubnetDescription();
        } else if(identifier instanceof SubnetSet) {
        	this.name = ((SubnetSet)identifier).getSetName();
        	this.description = ((SubnetSet)identifier).getSetDescription();
        } else if(identifier instanceof UserNameNode) {
        	// User names are shown with their domain, as "domain :: username"; no description is
        	// set for users.
        	this.name = ((UserNameNode)identifier).getDomain() + " :: " + ((UserNameNode)identifier).getUsername();
        } else if(identifier instanceof EndUser) {
        	this.name = ((EndUser)identifier).getDomain() + " :: " + ((EndUser)identifier).getUsername();
        } else if(identifier instanceof UserDomainNode) {
        	this.name = ((UserDomainNode)identifier).getDisplayText();
        } else if(identifier instanceof TagNode) {
        	this.name = ((TagNode)identifier).getDisplayText();
        } else if(identifier instanceof UntaggedNode) {
        	this.name = ((UntaggedNode)identifier).getDisplayText();
        }
	}
	
	public static ChartTitleBuilder create(Type type, FieldSelectors fieldSelectors, Content content, CommonDisplayItem identifier) {
		return new ChartTitleBuilder(type, fieldSelectors, content, identifier);
	}
	
	/**
	 * Clears the title and the selector hint but keeps the fields read from the identifier, so the
	 * same builder can produce another title.
	 */
	public ChartTitleBuilder reset() {
		sb.setLength(0);
		selectors.setLength(0);
		return this;
	}
	
	/**
	 * Reads the text before resetting, so the caller gets the full title while the builder is left
	 * empty for the next one.
	 */
	public String get() {
		String get = sb.toString();
		reset();
		return get;
	}
	
	public ChartTitleBuilder setMaxDecsriptionLenght(int len) {
		MAX_DESCRIPTION_LENGTH = len;
		return this;
	}
	
	/**
	 * Prefixes the ancestor with " :: " when there is one, giving for example "R1 :: eth0".
	 */
	public ChartTitleBuilder title() {
		
		if(ancestor != null) {
			sb
				.append(ancestor)
				.append(" :: ")
				;
		}
		sb.append(name);
		return this;
	}

	public ChartTitleBuilder description() {
		if(description != null && !description.isEmpty()) {
			// The cut text is stored back into the field. With the default of 30, a 40-character
			// description becomes its first 30 characters plus "...". A later call gives the same
			// result as long as the limit is not changed.
			if(description.length() > MAX_DESCRIPTION_LENGTH) {
				description = description.substring(0, MAX_DESCRIPTION_LENGTH) + "...";
			}
			sb.append(" (").append(description).append(")");
		}
		return this;
	}
	
	/**
	 * Picks a direction hint from the identifier's kind and the chart type; primary selects the
	 * first or second side of a two-sided chart. The hint accumulates until reset(), so calling
	 * this twice between resets repeats it.
	 */
	public ChartTitleBuilder selectors(boolean primary) {
		if(identifier instanceof ExporterNode || identifier instanceof Device) {
			switch(type) {
			case TOTAL:
				selectors.append("+Out/-In");
				break;
			case CONVERSATION:
				// For exporters and devices, a conversation chart gets a hint only when grouping
				// includes INI; otherwise nothing is appended.
				if(fieldSelectors.getGrouping().contains(Selector.INI))
					selectors.append(primary ? "Initiator" : "Responder");
				break;
			case HOST:
			case AS:
				selectors.append(primary ? "Src" : "Dst");
				break;
			case SERVICE:
				selectors.append("+Src/-Dst");
				break;
			default:
				break;
			}
		} else if(identifier instanceof InterfaceNode || identifier instanceof Subdevice) {
			switch(type) {
			case CONVERSATION:
				// Unlike exporters, interfaces fall back to "+Out/-In" when conversations are not
				// grouped by initiator.
				if(fieldSelectors.getGrouping().contains(Selector.INI))
					selectors.append(primary ? "Initiator" : "Responder");
				else selectors.append("+Out/-In");
				break;
			case HOST:
			case AS:
				appendTitleForInterfaceHost(primary);
				break;
			case SERVICE:
				appendTitleForInterfaceService();
				break;
			case PROTOCOL:
			case QOS:
				selectors.append("+Out/-In");
				break;
			default:
				break;
			}
		} else if(identifier instanceof PatternNode || identifier instanceof SubnetNode 
				|| identifier instanceof SubnetSetNode || identifier instanceof Pattern
				|| identifier instanceof Subnet || identifier instanceof SubnetSet) {
			switch(type) {
			case TOTAL:
			case CONVERSATION:
			case PROTOCOL:
			case QOS:
				selectors.append("+Out/-In");
				break;
			case HOST:
			case AS:
				appendTitleForInterfaceHost(primary);
				break;
			case SERVICE:
				appendTitleForInterfaceService();
				break;
			default:
				break;
			} 
		} else if(identifier instanceof UserNameNode || identifier instanceof EndUser) {
			switch(type) {
			case CONVERSATION:
			case HOST:
			case AS:
			case SERVICE:
			case PROTOCOL:
			case QOS:
				selectors.append("+Upload/-Download");
				break;
			default:
				break;
			}
		} else if(identifier instanceof UserDomainNode){
			selectors.append("+Upload/-Download");
		} else if(identifier instanceof AllUsersNode){
			selectors.append("+Upload/-Download");
		}
		
		// The ", " separator is written only when some branch produced text, so kinds or types
		// with no hint leave the title unchanged.
		if(selectors.length() > 0)
			sb.append(", ").append(selectors.toString());
		return this;
	}
	
	/**
	 * Appends the throughput unit that Content supplies, in square brackets after a space.
	 */
	public ChartTitleBuilder units() {
		sb.append(' ').append("[" + content.asUnitThroughput() + "]");
		return this;
	}
	
	private boolean hasSumirizingSelectors(Selector... selectors) {
		return hasSelectors(fieldSelectors.getSummarizing(), selectors);
	}
	
	private boolean hasGroupSelectors(Selector... selectors) {
		return hasSelectors(fieldSelectors.getGrouping(), selectors);
	}
	
	/**
	 * Returns true when every given selector is in the list. With no selectors it returns true,
	 * because contains starts true and neither branch runs.
	 */
	private boolean hasSelectors(List<Selector> selectorList, Selector ... selectors) {
		boolean contains = true;
		if (selectors.length > 0) {
			if (selectors.length > 1) {
				contains &= selectorList.containsAll(Arrays.asList(selectors));
			} else {
				contains &= selectorList.contains(selectors[0]);
			}
		}
		return contains;
	}
	
	/**
	 * With grouping OUT and IN, it writes "+Out/-In" and names Src if summarizing has SRC,
	 * otherwise Dst. With grouping SRC and DST, it picks one side per chart when both OUT and IN
	 * are summarized. If neither grouping matches, nothing is appended.
	 */
	private void appendTitleForInterfaceHost(boolean primary) {
		// Group: Out-In, Sum: Src|Dst
		if(hasGroupSelectors(Selector.OUT, Selector.IN)) {
			selectors
			.append("+Out/-In (")
			.append(hasSumirizingSelectors(Selector.SRC) ? "Src" : "Dst")
			.append(")");
		}
		// Group: Src-Dst, Sum: Out|In
		else if(hasGroupSelectors(Selector.SRC, Selector.DST)) {
			// Both directions summed: for example primary gives "Src (Out+In)" and secondary gives
			// "Dst (Out+In)".
			if(hasSumirizingSelectors(Selector.OUT, Selector.IN)) {
				selectors
				.append(primary ? "Src" : "Dst")
				.append(" (Out+In)");
			} else {
				selectors
				.append("+Src/-Dst (")
				.append(hasSumirizingSelectors(Selector.IN) ? "In" : "Out")
				.append(")");
			}
		}
		
	}
	
	/**
	 * Like the host variant, but a single chart shows both sides, so the bracket can name both
	 * summarized selectors, as "+Out/-In (Src+Dst)".
	 */
	private void appendTitleForInterfaceService() {
		// Group: Out-In, Sum: Src|Dst
		if(hasGroupSelectors(Selector.OUT, Selector.IN)) {
			selectors.append("+Out/-In (");
			
			// Both selectors are checked before the single one, so summarizing SRC and DST gives
			// "Src+Dst" rather than "Src".
			if(hasSumirizingSelectors(Selector.SRC, Selector.DST)) {
				selectors.append("Src+Dst");
			} else {
				selectors.append(hasSumirizingSelectors(Selector.SRC) ? "Src" : "Dst");
			}
			selectors.append(")");
		}
		// Group: Src-Dst, Sum: Out|In
		else if(hasGroupSelectors(Selector.SRC, Selector.DST)) {
			selectors.append("+Src/-Dst (");
			if(hasSumirizingSelectors(Selector.OUT, Selector.IN)) {
				selectors.append("Out+In");
			} else {
				selectors.append(hasSumirizingSelectors(Selector.OUT) ? "Out" : "In");
			}
			selectors.append(")");
		}
	}
}
