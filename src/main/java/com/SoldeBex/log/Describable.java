package com.SoldeBex.log;

/**
 * Describable interface: a brief description with a title.
 */
public interface Describable {
        
    /**
     * Description.
     * @return Description.
     */
    public String getDescription();
    
    /**
     * Title.
     * @return Title.
     */
    public String getTitle();
    
    /**
     * Nested in an interface, so implicitly public and static.
     */
    class DescribableHolder {
    }
}
