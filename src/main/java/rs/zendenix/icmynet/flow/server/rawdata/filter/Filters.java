package rs.zendenix.icmynet.flow.server.rawdata.filter;

import java.util.ArrayList;

import rs.zendenix.icmynet.flow.archiver.TinyFlow;

/**
 * Container for filters
 */
public class Filters {
    
    /** Container of Filter */
    private ArrayList<Filter> filters = new ArrayList<>();
    
    /**
     * Get number of filters
     * 
     * @return Number of condition filters in container
     */
    public int size(){
        return filters.size();
    }
    
    /**
     * Removes all filters from container
     */
    public void clear(){
        filters.clear();
    }
    
    /**
     * Add filter in conainer
     * 
     * @param filter Filter
     */
    public void add(Filter filter){
        // Null filters are dropped silently, so size() counts only real filters.
        if(filter != null) 
            filters.add(filter);
    }
    
    /**
     * Check TinyFlow agains all contained filters
     * 
     * @param tinyFlow TinyFlow that is checked
     * @return True if provided TinyFlow satisfies all filters in container
     */
    public boolean pass(TinyFlow tinyFlow){
     
        // An empty container passes every flow; otherwise the first rejecting filter stops the
        // check.
        for(Filter filter : filters)
            if(!filter.isAcceptable(tinyFlow))
                return false;

        return true;
    }
    
    /**
     * Check if container is empty
     * @return True, if container is empty
     */
    public boolean isEmpty(){
        return filters.size() == 0;
    }

    /**
     * Add filters from list to in container
     * 
     * @param list List with filters
     */
    public void addAll(ArrayList<Filter> list) {
        filters.addAll(list);
    } 
    
    /**
     * Set filters that are in list, but not in container
     * 
     * @param list List of filters
     */
    public void setDifference(ArrayList<Filter> list){
        // This removes the existing filters from the caller's list, so the argument is modified.
        // Duplicates are found with each filter's equals.
        list.removeAll(filters);
        filters.addAll(list);
    }
    
    /**
     * Method to check if condition(list) is subset, super set, or intersection on contained filters
     * 
     * @param list List of filters to compare
     * @return -1 List is not a superset, 0- same filters, 1- list is superset
     */
    public int getDifference(ArrayList<Filter> list){
        //list can be superset, subset or equal
        
        if(filters.size() > list.size()) return -1;
        // Membership uses equals, so filters with the same condition and type count as the same
        // filter. Example: contained {A}, list {A,B} gives 1; list {B} gives -1.
        for(Filter f : filters){
            if(!list.contains(f)) return -1;
        }
        
        if(list.size() == filters.size()) return 0;
        return 1;
    }
}
