/*
 * Filters flows by destination address, reusing IPAddressFilter's parsing with the IPv4 and IPv6
 * destination fields as primary and secondary types. In bidirectional mode the condition applies
 * to either endpoint, so a flow passes if its destination or its source address fits.
 */
package rs.zendenix.icmynet.flow.server.rawdata.filter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

/**
 * Filter for IP destination address
 */
public class IPDestinationFilter extends IPAddressFilter {

    private boolean bidirectional;
    
    /**
     * Constructor
     * 
     * @param condition IP address condition string
     * @param bidirectional true if condition can be bi-directional
     */
    public IPDestinationFilter(String condition, boolean bidirectional) {
        super(condition, CFlowType.IPV4_DST_ADDR.type(), CFlowType.IPV6_DST_ADDR.type());
        
        this.bidirectional = bidirectional;
    }
    
    @Override
    public boolean isAcceptable(TinyFlow flow) {
        if(bidirectional){
            if(addresses == null || addresses.isEmpty()) return true;

            // src_ipv4 and src_ipv6 hold the destination fields read through this.type and
            // this.seconadry, while dst_ipv4 and dst_ipv6 hold the source fields.
            CFlowField src_ipv4, dst_ipv4, src_ipv6, dst_ipv6;
            src_ipv4 = flow.createCFlowField(this.type);
            dst_ipv4 = flow.createCFlowField(CFlowType.IPV4_SRC_ADDR.type());

            src_ipv6 = flow.createCFlowField(this.seconadry);
            dst_ipv6 = flow.createCFlowField(CFlowType.IPV6_SRC_ADDR.type());

            // The IPv4 pair is used only when both of its addresses exist, and the IPv6 pair is
            // tried next; a flow with neither complete pair is rejected.
            if(src_ipv4 != null && dst_ipv4 != null){
                return acceptAddress(src_ipv4) || acceptAddress(dst_ipv4);
            }

            if(src_ipv6 != null && dst_ipv6 != null){
                return acceptAddress(src_ipv6) || acceptAddress(dst_ipv6);
            }
            
            return false;
        }else{
            return super.isAcceptable(flow);
        }
    }
    
    @Override
    public int hashCode(){
        // Mixing in the bidirectional flag (1231 or 1237, as Boolean.hashCode does) keeps hashCode
        // in line with equals. equals treats a bidirectional and a one-way filter on the same
        // condition as different entries in Filters.
        return 13 * condition.hashCode() + type.hashCode() + (bidirectional ? 1231 : 1237);
    }
    
    @Override
    public boolean equals(Object obj){
        if(this == obj) return true;
        
        if(obj instanceof IPDestinationFilter){
            IPDestinationFilter isf = (IPDestinationFilter) obj;
            return condition.equals(isf.condition) && type.equals(isf.type) && bidirectional == isf.bidirectional ;
        }        
        return false;
    }
}
