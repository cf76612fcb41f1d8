package com.vallerix.orutils.ortable;

//a fraction shown by OrCellRenderer as a percentage (0.5 -> 50.00%)
public class Percentage extends Number {
	
	private static final long serialVersionUID = 1L;
	
	private final double value;
	
	public Percentage(double value)
	{
		this.value = value;
	}

	@Override
	public int intValue() {return (int) value;}

	@Override
	public long longValue() {return (long) value;}

	@Override
	public float floatValue() {return (float) value;}

	@Override
	public double doubleValue() {return value;}
}
