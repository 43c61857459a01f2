/*
 * Key types. Each is tied to a two-digit code that toString returns instead of the name, so TMK
 * prints as "02".
 */
package com.symevan.enums;

public enum KeyType {
	
    TMK("02", 1),
    TWK("20", 2),
    DESKEY("21", 3),
    TDK("05", 4),
    TAK("04", 5),
    TPK("03", 6);
	
    private String value;
    private int index;
     
    private KeyType(String value, int index) {
        this.value = value;
        this.index = index;
    }
 
    @Override
    public String toString() {
        return this.value;
    }
}
