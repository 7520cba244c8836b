/*
 * Matches a flow's one-byte TCP flags field against a set of flags given as letters. The
 * constructor turns the letters into a bit mask once, and isAcceptable compares the flow's byte
 * with that mask.
 */
package rs.zendenix.icmynet.flow.server.rawdata.filter;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;

/**
 * Filters TCP flags by condition
 */
public class TCPFlagsFilter implements Filter {

    private String condition;
    private int mask;
    private Short type;
    private boolean valid;
    
    /**
     * Constructor
     * 
     * @param condition String condition on TCP flags
     * @param type CFlowType that is filtered
     */
    public TCPFlagsFilter(String condition, short type) {
        this.condition = condition;
        this.type = type;
        this.mask = 0;
        
        //create mask for condition
        if(condition.contains("U") || condition.contains("u")) this.mask += 0x20;
        // Each letter adds its bit once, whatever its case or how often it repeats, from URG 0x20
        // down to FIN 0x01; other characters are ignored. Example: "SA" gives 0x10 + 0x02 = 0x12.
        if(condition.contains("A") || condition.contains("a")) this.mask += 0x10;
        if(condition.contains("P") || condition.contains("p")) this.mask += 0x08;
        if(condition.contains("R") || condition.contains("r")) this.mask += 0x04;
        if(condition.contains("S") || condition.contains("s")) this.mask += 0x02;
        if(condition.contains("F") || condition.contains("f")) this.mask += 0x01;
        
        // No input is rejected, so wellFormed is always true; an empty or letter-free condition
        // gives mask 0.
        this.valid = true;
    }
    
    @Override
    public boolean isAcceptable(TinyFlow flow) {
        //get field
        CFlowField field = flow.createCFlowField(this.type);
        
        //TCP flags field is expected to be 1 byte long
        if(field == null) return false;
        byte[] value = field.getValue();
        // A missing field, or a value longer or shorter than one byte, rejects the flow.
        if(value.length != 1) return false;
        
        //apply filter
        int v = 0xFF & value[0];
        // This is an equality test, not a subset test: mask 0x12 accepts a flag byte of exactly
        // 0x12, but not 0x1A, which also has PSH set.
        return (v == this.mask);
    }

    @Override
    public boolean wellFormed() {
        return this.valid;
    }

    @Override
    public String getString() {
        return this.condition;
    }
    
    @Override
    public int hashCode(){
        return 13 * condition.hashCode() + type.hashCode();
    }
    
    @Override
    public boolean equals(Object obj){
        if(this == obj) return true;
        
        if(obj instanceof TCPFlagsFilter){
            TCPFlagsFilter tff = (TCPFlagsFilter) obj;
            return condition.equals(tff.condition) && type.equals(tff.type);
        }        
        return false;
    }
}
