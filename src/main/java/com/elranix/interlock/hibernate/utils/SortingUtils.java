package com.elranix.interlock.hibernate.utils;

import java.util.Map;

import org.hibernate.criterion.Order;

/**
 * Static helpers that build Hibernate Criteria sort orders.
 */
public class SortingUtils {
    
    /**
     * Set an order direction to column: ascending for "asc", descending otherwise
     * 
     * @param direction
     * @param column
     * @return 
     */
    public static org.hibernate.criterion.Order getOrderDirection(String direction, String column)
    {
        org.hibernate.criterion.Order order = null;
             
        // Only "asc", in any letter case, gives ascending. Any other value, including an empty
        // string, sorts descending. A null direction throws NullPointerException.
        if(direction.toLowerCase().equals("asc")) {
            order = Order.asc(column);
        }
        else {
            order = Order.desc(column);
        }
        
        return order;
    }
    
    /**
     * Build the order to execute on any list
     * 
     * @param allowedOrderOn
     * @param orderOn
     * @param orderBy
     * @param defaultOrderOn
     * @return 
     */
    public static org.hibernate.criterion.Order buildOrder(Map<String, String> allowedOrderOn, String orderOn,
                                                String orderBy, String defaultOrderOn)
    {
	org.hibernate.criterion.Order order = null;
	
        // orderOn must not be null. An empty or unlisted orderOn falls back to defaultOrderOn, so
        // only mapped property names reach the query.
        if(!orderOn.isEmpty())
        {
            if(allowedOrderOn.containsKey(orderOn)) {
		order = SortingUtils.getOrderDirection(orderBy , allowedOrderOn.get(orderOn));
            }
            else {
		order = SortingUtils.getOrderDirection(orderBy , defaultOrderOn);
            }
        }
	else {
            order = SortingUtils.getOrderDirection(orderBy , defaultOrderOn);
        }
	    
	return order;
    }
    
}
