package rs.zendenix.icmynet.flow.server.rawdata.filter;

/**
 * Defines number or ranger of numbers to be used in filtering
 */
public class NumberRange {
    private long start, end;
    
    /**
     * Constructor
     * 
     * @param range String interpretation of range
     * @throws NumberFormatException Is thrown if conition string is not well formed
     */
    public NumberRange(String range) throws NumberFormatException{
        // Dash is checked first, so a negative number such as "-5" is read as a range and fails.
        // "3-7" gives start 3 and end 7, with both bounds included.
        if(range.contains("-")){
            String[] boundaries = range.split("-");
            if(boundaries.length != 2) throw new NumberFormatException("Number range string should be 'a - b'");

            this.start = Long.parseLong(boundaries[0]);
            this.end = Long.parseLong(boundaries[1]);
            
        }else if(range.contains("<=")){
            String[] boundaries = range.split("<=");
            if(boundaries.length < 2) throw new NumberFormatException("Number range string should be '<= a'");

            this.start = 0;
            this.end = Long.parseLong(boundaries[1]);
        }else if(range.contains("<")){
            String[] boundaries = range.split("<");
            if(boundaries.length < 2) throw new NumberFormatException("Number range string should be '< a'");

            this.start = 0;
            // A strict bound is turned into an inclusive one: "<10" becomes 0..9 and ">10" becomes
            // 11..Long.MAX_VALUE. Lower bounds start at 0, so negative values never match.
            this.end = Long.parseLong(boundaries[1]) - 1;
        }else if(range.contains(">=")){
            String[] boundaries = range.split(">=");
            if(boundaries.length < 2) throw new NumberFormatException("Number range string should be '>= a'");

            this.start = Long.parseLong(boundaries[1]);
            this.end = Long.MAX_VALUE;
        }else if(range.contains(">")){
            String[] boundaries = range.split(">");
            if(boundaries.length < 2) throw new NumberFormatException("Number range string should be '> a'");

            this.start = Long.parseLong(boundaries[1]) + 1;
            this.end = Long.MAX_VALUE;
        }else{
            this.start = this.end = Long.parseLong(range);
        }
    }
    
    /**
     * Check if number is in range
     * 
     * @param number Number to be cedked if is in range
     * @return True if number is in Range
     */
    public boolean inRange(long number){
        return number >= start && number <= end;
    }
    
    /**
     * Check if number is in range
     * 
     * @param number Number to be cedked if is in range
     * @return True if number is in Range
     */
    public boolean inRange(int number){
        return number >= start && number <= end;
    }
}
