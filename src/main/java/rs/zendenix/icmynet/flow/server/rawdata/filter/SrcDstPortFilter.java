/*
 * Filters flows by port ranges parsed by NumbersFilter, optionally matching either port of the
 * flow. When bidirectional, a source-port or destination-port type checks both ports and passes if
 * either falls in any range. Otherwise the parent's single-field check applies.
 */
package rs.zendenix.icmynet.flow.server.rawdata.filter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

/**
 * Filter that can be directional and bi-directional (used for source and destination port filter)
 */
public class SrcDstPortFilter extends NumbersFilter {
    
    private boolean bidirectional;
    
    /**
     * Constructor
     * 
     * @param condition Condition string
     * @param type CFlowType of field being filtered
     * @param bidirectional true if filter can be bidirectional
     */
    public SrcDstPortFilter(String condition, Short type, boolean bidirectional) {
        super(condition, type);
        this.bidirectional = bidirectional;
    }    

    @Override
    public boolean isAcceptable(TinyFlow flow) {
        if(bidirectional){
            // With no parsed ranges, as after an unparsable condition, every flow passes, the same
            // as in the parent.
            if(!conditionHaveValues()) return true;
            return isAcceptableBidirectional(flow);
        }else{
            return super.isAcceptable(flow);
        }
    }
    
    /**
     * Only the two port types are handled; for any other type this check rejects every flow.
     * acceptFlow returns false for a missing field, so a flow lacking one port can still pass on
     * the other. Example: with condition 80, a flow with source port 51000 and destination port 80
     * fails on the first port and passes on the second.
     */
    private boolean isAcceptableBidirectional(TinyFlow flow){
        //could be src and dst
        if(getType().shortValue() == CFlowType.L4_SRC_PORT.type()){
            CFlowField srcPort = flow.createCFlowField(getType());
            CFlowField dstPort = flow.createCFlowField(CFlowType.L4_DST_PORT.type());
            
            return acceptFlow(srcPort) || acceptFlow(dstPort);
        }else if(getType().shortValue() == CFlowType.L4_DST_PORT.type()){
            CFlowField srcPort = flow.createCFlowField(getType());
            CFlowField dstPort = flow.createCFlowField(CFlowType.L4_SRC_PORT.type());
            
            return acceptFlow(srcPort) || acceptFlow(dstPort);
        }        
        
        //not a port field
        return false;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (bidirectional ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals already requires a NumbersFilter with the same condition and type. The
        // instanceof test keeps a plain NumbersFilter from comparing equal here, and then the flag
        // must match.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof SrcDstPortFilter))
            return false;
        SrcDstPortFilter other = (SrcDstPortFilter) obj;
        if (bidirectional != other.bidirectional)
            return false;
        return true;
    }
}
