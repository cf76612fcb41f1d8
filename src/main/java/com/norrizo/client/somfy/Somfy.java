/*
 * Command values that the Somfy screens store in UnitItem.value; the single buttons use 1, 2 and
 * 4, and the combined and program values sit at 0x1000 and above.
 */
package com.norrizo.client.somfy;

public class Somfy {

	public static final int MY_VAL        = 0x01; 
	public static final int UP_VAL        = 0x02;  
	public static final int DOWN_VAL      = 0x04; 
	public static final int UP_DOWN_VAL   = 0x1003; 
	public static final int MY_UP_VAL     = 0x1006; 
	public static final int MY_DOWN_VAL   = 0x1005; 
	public static final int PROGRAM_VAL   = 0x1008;   
	
}
