/*
 * Lists the slot states with codes 0 to 3, which findByValue turns back into constants and value()
 * reads.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum SlotType {
    MONSTER(0), EMPTY(1), LOCK(2), INVISIBLE(3);

    int value;

    SlotType(int value) {
        this.value = value;
    }
    
    public static SlotType findByValue(int value) {
    	 // EMPTY is the starting value, so any code outside 0 to 3, such as -1 or 7, yields EMPTY
    	 // rather than null.
    	 SlotType slotType = EMPTY;
    	 switch (value) {
    	 case 0:
    		 slotType = MONSTER; break;
    	 case 1:
    		 slotType = EMPTY; break;
    	 case 2:
    		 slotType = LOCK; break;
    	 case 3:
    		 slotType = INVISIBLE; break;
    	 }
    	 return slotType;
    }

    public int value() {
        return value;
    }
}
