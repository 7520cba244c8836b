package rs.zendenix.icmynet.flow.server.rawdata.filter;

import java.util.LinkedList;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.collector.flow.CFlowField;

/**
 * Prepared to filter all fields that are mainly numbers:
 *  In, Out, InB, OutB, Octets, Duration, Source port, destination port
 * 
 * This class handles case when value field should be equal to INTEGER number condition.
 * In case of port when condition unidirectional is desired use this class
 */
public class NumbersFilter implements Filter {

    private String condition;
    private LinkedList<NumberRange> numbers;
    private Short type;
    private boolean valid;

    /**
     * Constructor
     * @param condition The filter string condition
     * @param type CFlowType value of field that is filtered
     */
    public NumbersFilter(String condition, Short type) {
        // All spaces are removed before parsing and before storing, so "1 - 5" and "1-5" give
        // equal filters.
        this.condition = condition = condition.replace(" ", "");
        this.numbers = new LinkedList<>();
        this.type = type;
        
        try{
            String[] conditions = condition.split(",");
            for(String single : conditions){
                NumberRange nr = new NumberRange(single);
                this.numbers.add(nr);
            }
            this.valid = true;
        }catch(NumberFormatException nfe){
            this.numbers = new LinkedList<NumberRange>();
            this.valid = false;
        }
    }

    @Override
    public boolean isAcceptable(TinyFlow flow) {
        // An empty range list accepts every flow, while a missing field rejects the flow in
        // acceptFlow.
        if(numbers != null && !numbers.isEmpty()){
            CFlowField field = flow.createCFlowField(this.type);
            return acceptFlow(field);
        }else{
            return true;
        }
    }
    
    /**
     * Filter CField agains number range filter
     * 
     * @param field Number as field
     * @return True if number passes the filter, false otherwise
     */
    protected boolean acceptFlow(CFlowField field){
        if(field == null) return false;
        Long fieldValue = field.getValueAsLong();
        
        // The comma-separated ranges are ORed; the first range containing the value accepts the
        // flow.
        for(NumberRange range : this.numbers)
            if(range.inRange(fieldValue.longValue())) return true;

        return false;
    }

    @Override
    public boolean wellFormed(){
        return valid;
    }

    @Override
    public String getString() {
        return condition;
    }
    
    @Override
    public int hashCode(){
        return 13 * condition.hashCode() + type.hashCode();
    }
    
    @Override
    public boolean equals(Object obj){
        if(this == obj) return true;
        
        if(obj instanceof NumbersFilter){
            NumbersFilter nf = (NumbersFilter) obj;
            return condition.equals(nf.condition) && type.equals(nf.type);
        }
        
        return false;
    }

    protected Short getType() {
        return type;
    }

    protected boolean conditionHaveValues(){
        return numbers != null && !numbers.isEmpty();
    }
}
