package rs.zendenix.icmynet.flow.shared;

/**
 * Helper class. It shrinks hostnames that are longer than the allowed max number of chars.
 *
 */
public class LongHostnameShrinker {

	/**
	 * Its length of 3 is part of the tail arithmetic in both methods below.
	 */
	private static final String REPLACEMENT = "...";

    /**
     * Shrinks long hostnames based on the max number of chars specified
     * 
     * @param hostname hostname to shrink
     * @param max maximum length of the result
     * @param charsCut number of leading chars to keep
     * @return the shrunk hostname, or the hostname itself if it is not too long
     */
    public static String shrink(String hostname, int max, int charsCut) {
        if (hostname.length() > max) {
            StringBuilder builder = new StringBuilder(hostname.substring(0, charsCut));
            
            builder.append(REPLACEMENT);
                       
            // The tail is sized so the result is exactly max chars: with max 20 and charsCut 5, 5
            // leading chars, "..." and the last 12 chars.
            builder.append(hostname.substring(hostname.length() - (max - charsCut - REPLACEMENT.length())));

            return builder.toString();
        } else {
            return hostname;
        }
    }
    
    /**
     * Shrinks long hostnames based on the max number of chars specified,
     * moving the cut towards a nearby dot when one is found
     * 
     * @param hostname hostname to shrink, may be null
     * @param max maximum length of the result
     * @param charsCut number of leading chars to keep
     * @return the shrunk hostname, or the hostname itself if it is null or not too long
     */
    public static String shrinkNg(String hostname, int max, int charsCut) {
    	if ((hostname != null) && (hostname.length() > max)) {
    		
	        // start is where the plain tail would begin; the code below may shift it to a nearby
	        // dot.
	        int start = hostname.length() - (max - charsCut - REPLACEMENT.length());
	        
	        {
	        	// Searches a window of charsCut characters on both sides of start, clamped to the
	        	// string bounds.
	        	int areaStart = Math.max(start - charsCut, 0);
	        	int areaEnd = Math.min(start + charsCut, hostname.length());
	        	
	        	String area = hostname.substring(areaStart, areaEnd);
	        	
	        	int separator = area.indexOf(".");
	        	
	        	if (separator != -1) {
		        	// The shift is measured from the window centre, which equals charsCut only
		        	// when the window was not clamped at the start.
		        	int correction = separator - charsCut;
		        	
		        	start += correction;
		        	// Moving both cut points by the same amount keeps the head and the tail
		        	// aligned on the same dot.
		        	charsCut += correction;
	        	}
	        }
	        
	        // Both substrings keep the dot itself, so the result may be longer than max.
	        StringBuilder builder = new StringBuilder(hostname.substring(0, charsCut + 1));
	        
	        builder.append(REPLACEMENT);
	                   
	        builder.append(hostname.substring(start + 1));

	        return builder.toString();
    	} else {
    		return hostname;
    	}
    }
}
