/*
 * Decides whether a flow's IPv4 or IPv6 address field matches any address in a comma-separated
 * condition. The constructor parses the condition once into an address list. isAcceptable picks
 * the field to check, and acceptAddress does the actual match. The fields are protected so the
 * source and destination subclasses can reuse the parsed list and both field types in their
 * bidirectional checks.
 */
package rs.zendenix.icmynet.flow.server.rawdata.filter;

import java.util.LinkedList;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;

/**
 * Filters TinyFlow based on IP address
 */
public class IPAddressFilter implements Filter {

    /**
     * Kept as given, untrimmed, and used together with type for equals, hashCode and getString.
     */
    protected String condition;
    protected LinkedList<IPAddress> addresses;
    protected Short type;
    protected Short seconadry;
    protected boolean valid;

    /**
     * Constructor
     * 
     * @param condition The filter condition to be checked
     * @param typeV4 CFlowType that holds IPv4 addresses
     * @param typeV6 CFlowType that holds IPv6 addresses
     */
    public IPAddressFilter(String condition, Short typeV4, Short typeV6){
        this.condition = condition;
        this.type = typeV4;
        this.seconadry = typeV6;
        this.addresses = new LinkedList<>();
        
        // One entry that fails to parse discards every address, so an invalid condition leaves an
        // empty list. isAcceptable treats an empty list as accept-all, so callers must check
        // wellFormed. A null condition throws NullPointerException here, since only
        // IllegalArgumentException is caught.
        try{
            String[] conditions = condition.split(",");
            for(String single : conditions){
                IPAddress addr = IPAddressFactory.createAddress(single.trim());
                this.addresses.add(addr);
            }
            this.valid = true;
        }catch(IllegalArgumentException iae){
            this.addresses = new LinkedList<IPAddress>();
            this.valid = false;
        }
    }
    
    @Override
    public boolean isAcceptable(TinyFlow flow) {
        if(addresses == null || addresses.size() == 0) return true;
        
        CFlowField field_ipv4, field_ipv6;        
        field_ipv4 = flow.createCFlowField(type);
        // The IPv4 field decides alone when it is present; the IPv6 field is read only for flows
        // that lack it.
        if(field_ipv4 != null){
            return acceptAddress(field_ipv4);
        }else{
            if(seconadry != null){
                field_ipv6 = flow.createCFlowField(seconadry);
                if(seconadry != null){
                    return acceptAddress(field_ipv6);
                }
            }            
            return false;
        }
    }

    @Override
    public boolean wellFormed(){
        return valid;
    }

    @Override
    public String getString() {
        return condition;
    }
    
    /**
     * Filter CField agains IP address filter
     * 
     * @param field IP address as field
     * @return True if IP address passes the filter, false otherwise
     */
    protected boolean acceptAddress(CFlowField field){
        if(field == null) return false;

        try{
            // A field value that cannot be parsed as an address rejects the flow instead of
            // passing the exception on.
            IPAddress flowAddress = IPAddressFactory.createAddress(field.getValue());
            for(IPAddress address : this.addresses){
                if(flowAddress.fitsInto(address)) return true;
            }
        }catch(IllegalArgumentException iae){
            return false;
        }
        
        return false;
    }
    
    @Override
    public int hashCode(){
        return 13 * condition.hashCode() + type.hashCode();
    }
    
    @Override
    public boolean equals(Object obj){
        if(this == obj) return true;
        
        if(obj instanceof IPAddressFilter){
            IPAddressFilter iaf = (IPAddressFilter) obj;
            return condition.equals(iaf.condition) && type.equals(iaf.type);
        }        
        return false;
    }
}
