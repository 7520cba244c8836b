/*
 * Value holder that changePatternsDeckTab fills with the chosen patterns deck tab and two flags
 * before passing them to React; an empty tab means no tab was picked.
 */
package rs.zendenix.icmynet.flow.client.react;

public class PatternsDeckTab {    
    public static final String SUBNETS_TAB = "subnetsTab";
    public static final String SUBNET_SETS_TAB = "subnetSetsTab";
    private String tab = "";
    private boolean isFinalSet;
    private boolean isTerminalSubnetNode;

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public Boolean isFinalSet() {
        return isFinalSet;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setIsFinalSet(Boolean isFinalSet) {
        this.isFinalSet = isFinalSet;
    }

    public Boolean isTerminalSubnetNode() {
        return isTerminalSubnetNode;
    }

    public void setIsTerminalSubnetNode(Boolean isTerminalSubnetNode) {
        this.isTerminalSubnetNode = isTerminalSubnetNode;
    }

    public boolean isTabEmpty() {
        return "".equals(tab);
    }
}
