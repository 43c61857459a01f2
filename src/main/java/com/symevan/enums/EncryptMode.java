/*
 * Encryption modes. Each carries a two-digit code that toString returns in place of the constant
 * name, so TDES_CBC prints as "01".
 */
package com.symevan.enums;

public enum EncryptMode {
	
    TDES_ECB("00", 1),
    TDES_CBC("01", 2),
    ZCPOS("02", 3),
    ZCPOS_PAN("03", 4),
    DUKPT_ECB("04", 5),
    DUKPT_CBC("05", 6);
	
    private String value;
    private int index;
     
    private EncryptMode(String value, int index) {
        this.value = value;
        this.index = index;
    }
 
    @Override
    public String toString() {
        return this.value;
    }
}
