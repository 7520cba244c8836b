package rs.zendenix.icmynet.flow.server.rawdata;

import java.io.Serializable;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.logging.log4j.LogManager;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.flow.CFlowType;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.FieldInterpreter;

/**
 * Defines column and filters for [Type] field
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RawColumnDescriptor implements Serializable, Comparator<TinyFlow> {

    private static final long serialVersionUID = 1L;

    /** Field name */
    private String name;
    
    /** Field type */
    private CFlowType type;
    
    /** Field type for IPv6 */
    private CFlowType secondary;
    
    /** Can field be used to group fields */
    private Boolean group;
    
    /** Can field be used to filter fields */
    private Boolean filter;
    
    /** Class name that is used to interpret fields comparision */
    private String interpreter;
    
    /** Does data needs for DNS link */
    private Boolean dns;
    
    /** Does data needs for WHOIS link */
    private Boolean whois;
    
    /** Can filter be used bidirectional */
    private Boolean bidirectional;
    
    /** Field interpreter */
    @XmlTransient
    private FieldInterpreter fieldInterpreter;
    
    /** Direction of sorting, (1) A-Z, (-1) Z-A */
    private int direction;
    
    /**
     * Get name of field
     * 
     * @return Human friendly interpretation of [Type] value
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets name of field
     * 
     * @param name Human friendly interpretation of [Type] value
     */
    public void setName(String name) {
        this.name = name;
    }   
    
    /**
     * @return True, if this field can be grouped against other fields (default: False)
     */
    public Boolean getCanGroup() {
        if(group == null) return false;
        return group;
    }

    /**
     * Sets can filed be used in grouping 
     * 
     * @param group true - yes
     */
    public void setGroup(Boolean group) {
        this.group = group;
    }

    /** 
     * @return true if this fields can be used in filtering (default: false)
     */
    public Boolean getFilter() {
        if(filter == null) return false;
        return filter;
    }

    /**
     * Sets can field be used in filtering 
     * 
     * @param filter True - yes
     */
    public void setFilter(Boolean filter) {
        this.filter = filter;
    }

    /** 
     * @return True if this filed is used in DNS lookup
     */
    public Boolean getDns() {
        return dns;
    }

    /**
     * Sets if this fields is use in DNS lookup
     * 
     * @param dns True - yes
     */
    public void setDns(Boolean dns) {
        this.dns = dns;
    }

    /**
     * @return true if this filed is used in WHOIS lookup
     */
    public Boolean getWhois() {
        return whois;
    }

    /** 
     * Sets if this fields is use in WHOIS lookup
     * 
     * @param whois True - yes
     */
    public void setWhois(Boolean whois) {
        this.whois = whois;
    }
    
    /**
     * Throws NullPointerException if no type was set; setType with a name that is not a CFlowType
     * constant throws IllegalArgumentException from valueOf.
     */
    public String getType() {
        return type.name();
    }
    
    public void setType(String type) {
        this.type = CFlowType.valueOf(type);
    }
    
    public CFlowType getCFlowType() {
        return type;
    }
    
    /**
     * Throws NullPointerException when no secondary type is configured, which is the normal case
     * for non-IP columns; getSecondaryCFlowType returns null instead.
     */
    public String getSecondary() {
        return secondary.name();
    }
    
    public void setSecondary(String secondary) {
        this.secondary = CFlowType.valueOf(secondary);
    }
    
    public CFlowType getSecondaryCFlowType() {
        return secondary;
    }

    /**
     * Get name of Java class that defines field type
     * 
     * @return Name of class that implements FieldInterpreter 
     */
    public String getInterpreter() {
        return interpreter;
    }

    /**
     * Sets field type interpreter class
     * 
     * @param interpreter Name of class that implements FieldInterpreter
     */
    public void setInterpreter(String interpreter) {
        this.interpreter = interpreter;
    }
    
    /**
     * Get filed interpreter instance
     * 
     * @return The field type interpreter
     */
    public FieldInterpreter getFieldInterpreter(){
        return fieldInterpreter;
    }

    /**
     * Set direction of sort
     * 
     * @param direction 1 - ASC, -1 DES
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * @return true if direction is bi-directional
     */
    public Boolean getBidirectional() {
        if(bidirectional == null) return false;
        return bidirectional;
    }

    /**
     * Sets can field be used in bi-dirrenctional lookup
     * 
     * @param bidirectional true - yes
     */
    public void setBidirectional(Boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    /**
     * Nulls sort before present values when direction is 1 and after them when it is -1. Direction
     * defaults to 0 until setDirection is called, and then every pair compares equal.
     */
    @Override
    public int compare(TinyFlow flow1, TinyFlow flow2) {
        CFlowField s1 = flow1.createCFlowField(this.type.type());
        CFlowField s2 = flow2.createCFlowField(this.type.type());
        // a value that stands only in the column's secondary field (relative v5/v9 times, IPv6)
        if (secondary != null) {
            s1 = s1 == null ? flow1.createCFlowField(secondary.type()) : s1;
            s2 = s2 == null ? flow2.createCFlowField(secondary.type()) : s2;
        }
        
        if(s1 == null){
            if(s2 != null){
                return -1 * direction;
            }else{
                return 0;
            }
        }
        
        if(s2 == null){
            return 1 * direction;
        }
        
        //return value depended of direction
        return fieldInterpreter.compare(s1, s2, flow1, flow2) * direction;
    }
    
    /**
     * Prepare field interpreter
     */
    public void createFieldInterpreter(){        
        // Only the first successful call builds the interpreter; later calls keep the existing
        // instance even if interpreter or type have changed.
        if(fieldInterpreter == null){
            try {
                //get interpreter class
                Class<?> klasa = Class.forName(this.interpreter);
                
                //create instance
                this.fieldInterpreter = (FieldInterpreter) klasa.newInstance();
                // The interpreter is given the numeric type codes, not the enum constants, and the
                // secondary code only when one is configured.
                this.fieldInterpreter.setType(this.type.type());
                if(this.secondary != null){
                    this.fieldInterpreter.setSecondary(secondary.type());
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                // A failed load is logged and swallowed, so fieldInterpreter stays null and the
                // next call retries the load.
                LogManager.getLogger(RawColumnDescriptor.class).fatal("Exception white creting FieldInterpreter for class: " + interpreter, e);
            }
        }
    }
}
