package com.vallerix.orutils.ortable;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders Double, Percentage and Boolean cells in its own way and stripes odd rows; all other
 * values keep the default look.
 */
public class OrCellRenderer implements TableCellRenderer {
	

	/**
	 * The precision that will be used to format double values to display.
	 * If the value is an instance of Double, only this many digits after the fraction point are shown. 
	 */
	final int thisPrecision = 4;
	/**
	 * Background color of the odd rows.
	 */
	private static final Color thisAlternateColor = new Color(0xF0F0F0);
	
	private NumberFormat thisDoubleFormatter;
	/**
	 * One delegate and one check box are reused for every cell, so each call must set all the
	 * state it depends on.
	 */
	private DefaultTableCellRenderer thisDelegate;
	private JCheckBox thisCheckBox;
	
	public OrCellRenderer() {
		thisCheckBox = new JCheckBox();
		thisCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		
		thisDelegate = new DefaultTableCellRenderer();
		thisDoubleFormatter = NumberFormat.getNumberInstance();
		thisDoubleFormatter.setMinimumFractionDigits(0);
		thisDoubleFormatter.setMaximumFractionDigits(thisPrecision);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// First, let the delegate to create the component:
		Component returnValue = thisDelegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Then handle the doubles in our way:
		if (value != null) {
			if (value instanceof Double) {
				Double doubleValue = (Double)value;
				// Infinity and NaN skip the formatter and show their toString text. Other values
				// get up to 4 fraction digits, e.g. 3.14159265 gives "3.1416".
				String dblAsString = (doubleValue.isInfinite() || doubleValue.isNaN()) ? value.toString() : thisDoubleFormatter.format(doubleValue.doubleValue());
				
				if (returnValue instanceof JLabel) {
					((JLabel)returnValue).setText(dblAsString);
				}
			} else if (value instanceof Percentage) {
				// The value is a fraction: 0.1234 is shown as "12.34%".
				String perAsString = String.format("%.2f%%", 100.0 * (((Percentage)value).doubleValue()));
				if (returnValue instanceof JLabel) {
					((JLabel)returnValue).setText(perAsString);
				}
			} else if (value instanceof Boolean) {
				thisCheckBox.setSelected((Boolean)value);
				// Copying the delegate's background keeps the selection colour, because the
				// striping below is skipped for selected cells.
				thisCheckBox.setBackground(returnValue.getBackground());
				
				returnValue = thisCheckBox;
			}
		}
		
		// Odd rows (1, 3, ...) get the grey stripe; selected cells and buttons keep their own
		// background.
		if (!isSelected && !(returnValue instanceof JButton)) { // alternate colors
			returnValue.setBackground(row % 2 == 1 ? thisAlternateColor : table.getBackground());
		}
		
		return returnValue;
	}

	/**
	 * Only text cells follow this alignment; the check box stays centred.
	 */
	public void setHorizontalAlignment(int alignment) {
		thisDelegate.setHorizontalAlignment(alignment);
	}

}
