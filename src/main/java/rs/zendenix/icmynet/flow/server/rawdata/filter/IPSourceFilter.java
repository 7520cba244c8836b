/*
 * Filters flows by source address, using IPAddressFilter with the IPv4 and IPv6 source fields. In
 * bidirectional mode a flow passes when either its source or its destination address matches the
 * condition.
 */
package rs.zendenix.icmynet.flow.server.rawdata.filter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;

/**
 * Filter for IP source address
 */
public class IPSourceFilter extends IPAddressFilter {

    private boolean bidirectional;
    
    /**
     * Constructor
     * 
     * @param condition IP address condition string
     * @param bidirectional true if condition can be bi-directional
     */
    public IPSourceFilter(String condition, boolean bidirectional) {
        super(condition, CFlowType.IPV4_SRC_ADDR.type(), CFlowType.IPV6_SRC_ADDR.type());
        
        this.bidirectional = bidirectional;
    }
    
    @Override
    public boolean isAcceptable(TinyFlow flow) {
        if(bidirectional){
            // An invalid or empty condition leaves no addresses, so every flow passes, as in the
            // one-way case.
            if(addresses == null || addresses.isEmpty()) return true;

            CFlowField src_ipv4, dst_ipv4, src_ipv6, dst_ipv6;
            // The src_ fields come from this.type and this.seconadry, the source types, and the
            // dst_ fields are the opposite direction. IPv4 is checked only if both IPv4 addresses
            // exist, then IPv6 only if both exist; otherwise the flow is rejected.
            src_ipv4 = flow.createCFlowField(this.type);
            dst_ipv4 = flow.createCFlowField(CFlowType.IPV4_DST_ADDR.type());

            src_ipv6 = flow.createCFlowField(this.seconadry);
            dst_ipv6 = flow.createCFlowField(CFlowType.IPV6_DST_ADDR.type());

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
        // Includes bidirectional because equals also requires that flag to match, so equal filters
        // still hash alike.
        return 13 * condition.hashCode() + type.hashCode() + (bidirectional ? 1231 : 1237);
    }
    
    @Override
    public boolean equals(Object obj){
        if(this == obj) return true;
        
        if(obj instanceof IPSourceFilter){
            IPSourceFilter isf = (IPSourceFilter) obj;
            return condition.equals(isf.condition) && type.equals(isf.type) && bidirectional == isf.bidirectional ;
        }        
        return false;
    }
}
