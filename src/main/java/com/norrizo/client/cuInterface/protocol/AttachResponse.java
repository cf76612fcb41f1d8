/*
 * Reply to a unit attach request whose status defaults to NO_ANSWER; a nested enum maps status
 * constants to byte codes.
 */
package com.norrizo.client.cuInterface.protocol;

import com.google.gson.annotations.Expose;

/**
 * Unit attach response 
 *
 */
public class AttachResponse {
	
	@Expose public Status status = Status.NO_ANSWER;
	@Expose public byte type;
	@Expose public int unitId;
	@Expose public int rssiEu;
	@Expose public int rssiAp;
	@Expose public int pv = 0;
	@Expose public int irCodes = 0;
	
	public enum Status {
		
		NO_ANSWER(0),
		NEW_END_UNIT(1),
		EXISTING_END_UNIT(2);
		
		/**
		 * Cached once, because values() returns a new array on each call.
		 */
		private static Status[] statusValues = Status.values();
		byte value;
		Status(int type) {
			this.value = (byte) (type & 0xFF);
		}
		Status(byte type) {
			this.value = type;
		}
		
		public byte getValue() {
			return value;
		}
		
		/**
		 * Indexes by declaration order, which matches the codes because they are 0, 1 and 2; for
		 * example 1 gives NEW_END_UNIT and 3 or more gives NO_ANSWER, while a negative code throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Status getEnumFromValues(int type){
			if (type<statusValues.length) {
				return statusValues[type];
			} else {
				return NO_ANSWER;
			}
		}
	}
}
