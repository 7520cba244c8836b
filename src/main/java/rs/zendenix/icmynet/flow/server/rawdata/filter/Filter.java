package rs.zendenix.icmynet.flow.server.rawdata.filter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;

/**
 * Filter that decide if TinyFlow is acceptable for search criteria
 */
public interface Filter {
    
    /**
     * Check if information contain in TinyFlow satisfies filter condition
     * 
     * @param flow TinyFlow to check agains filter
     * @return true, if TinyFlow is acceptable
     */
    public boolean isAcceptable(TinyFlow flow);
    
    /**
     * Check filter conditions to be formed acording to specification
     * 
     * @return true if filter string condition is formed corectly
     */
    public boolean wellFormed();
    
    /** 
     * return string representation of condition
     * 
     * @return condition string
     */
    public String getString();
}
