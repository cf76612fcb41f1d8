package com.vallerix.orutils.ortable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class OrTableUtils {
	private static final int scrollPaneAdditionalWidth = 3;
	private static final int scrollPaneAdditionalHieght = 3;

	/**
	 * Creates a JTable with the given simple matrix object.
	 * @param data The simple matrix which holds the data for the table.
	 * @param addRowNames If this value set to true, row names of given matrix render as the first column of the table.
	 * @return The JTable with the data in given matrix.
	 */
	public static JTable createJTable(OrSimpleMatrix data, boolean addRowNames){
		// The row-name column is counted here so the first table size matches the model set below.
		int colAdd = (addRowNames) ? 1 : 0;
		int rowCount = data.rows(), colCount = data.cols() + colAdd;
		
		JTable returnValue = new JTable(rowCount, colCount);

		if (addRowNames) {
			// Changes the caller's row names in place, so each call adds another leading space.
			// The returned copy replaces data, with the row names as column 0.
			data.addPrefixToRowNames(" ");
			data = data.insertColumn(0, "", data.getRowNames().toArray());
		}
		
		final Object[][] thisData = data.getData();
		
		// getColumnClass reads row 0, so this model is used only when that row exists. A null
		// first cell falls back to the default class.
		if (rowCount > 0)
			returnValue.setModel(new DefaultTableModel(thisData, data.getColumnNames().toArray()) {
					private static final long serialVersionUID = 1L;
	
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public Class getColumnClass(int columnIndex) {
						return (thisData[0][columnIndex] == null) ? super.getColumnClass(columnIndex) : thisData[0][columnIndex].getClass();
					}
			});
		else 
			returnValue.setModel(new DefaultTableModel(thisData, data.getColumnNames().toArray()));
		
		returnValue.setFillsViewportHeight(true);
		returnValue.setBorder(new LineBorder(new Color(0, 0, 0)));
		returnValue.setCellSelectionEnabled(true);
		returnValue.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		return returnValue;
	}
	
	/**
	 * Creates a scroll pane with given maximum size and the table inside it.
	 * @param data The data to show.
	 * @param addRowNames If this value set to true, row names of given matrix render as the first column of the table.
	 * @param defaultColumnWidth The default column width.
	 * @param maxWidth The maxium width of the scroll panel. If the table content exceeds this value, then the table will have a horizontal scroll bar.   
	 * @param maxHeight The maxium height of the scroll panel. If the table content exceeds this value, then the table will have a vertical scroll bar.
	 * @return The resulting scroll pane with the table in it.
	 */
	public static JScrollPane createSizedTable(OrSimpleMatrix data, boolean addRowNames, int defaultColumnWidth, int maxWidth, int maxHeight){
		return createSizedTable(data, true, addRowNames, defaultColumnWidth, maxWidth, maxHeight);
	}
	
	/**
	 * Creates a scroll pane with given maximum size and a table inside it.
	 * @param data The data to show.
	 * @param showColumnHeaders If true, the column header texts are centered.
	 * @param addRowNames If this value set to true, row names of given matrix render as the first column of the table.
	 * @param defaultColumnWidth The default column width.
	 * @param maxWidth The maxium width of the scroll panel. If the table content exceeds this value, then the table will have a horizontal scroll bar.   
	 * @param maxHeight The maxium height of the scroll panel. If the table content exceeds this value, then the table will have a vertical scroll bar.
	 * @return The resulting scroll pane with the table in it.
	 */
	public static JScrollPane createSizedTable(OrSimpleMatrix data, boolean showColumnHeaders, boolean addRowNames, int defaultColumnWidth, int maxWidth, int maxHeight)
	{
		JTable returnValue = createJTable(data, addRowNames);

		OrCellRenderer cellRenderer = new OrCellRenderer();
		cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		OrCellRenderer leftRenderer = new OrCellRenderer();
		leftRenderer.setHorizontalAlignment(SwingConstants.LEFT);
				
		// When false, the table keeps the look-and-feel header renderer.
		if (showColumnHeaders) 
			setHeaderAlignment(returnValue);
		
		int rowCount = returnValue.getRowCount();
		int colCount = returnValue.getColumnCount();
		
		int i = 0;
		for (i = 0; i < colCount; i++) {
			// Columns are fixed at defaultColumnWidth because the pane size below is computed from
			// that width.
			returnValue.getColumnModel().getColumn(i).setResizable(false);
			returnValue.getColumnModel().getColumn(i).setMinWidth(defaultColumnWidth);
			returnValue.getColumnModel().getColumn(i).setPreferredWidth(defaultColumnWidth);
			
			// Row names in column 0 are left-aligned; all other cells are centred.
			if (addRowNames && i == 0)
				returnValue.getColumnModel().getColumn(i).setCellRenderer(leftRenderer);
			else 
				returnValue.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}
		
		JScrollPane pane = new JScrollPane(returnValue, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		int rowHeight = returnValue.getRowHeight();
		int columnHeaderHeight = 0;
		int hScroll = 0;
		int vScroll = 0;
		int maxPaneWidth = 0;
		int maxPaneHeight = 0;
		int verticalGap = scrollPaneAdditionalHieght;
		boolean hScrollBarShown = false;
		int horizontalGap = scrollPaneAdditionalWidth;
		
		columnHeaderHeight = returnValue.getTableHeader().getPreferredSize().height;
		
		hScroll  = pane.getHorizontalScrollBar().getPreferredSize().height;
		vScroll  = pane.getVerticalScrollBar().getPreferredSize().width;
		
		// Width example: 4 columns of 80 give 4 * 80 + 3 = 323.
		maxPaneWidth = colCount * defaultColumnWidth + horizontalGap;
		maxPaneHeight = returnValue.getPreferredSize().height + verticalGap + columnHeaderHeight;
		
		// A horizontal scroll bar takes height, so its height is added and the width is capped at
		// maxWidth.
		hScrollBarShown = (maxPaneWidth > maxWidth);
		if (hScrollBarShown) {
			maxPaneHeight += hScroll;
			maxPaneWidth = maxWidth;
		}
		
		// Content taller than maxHeight gets a vertical bar. Without a horizontal bar its width is
		// added, still capped at maxWidth. Content that fits shrinks maxHeight to the content
		// height.
		if (maxPaneHeight > maxHeight) {
			if (!hScrollBarShown) {
				maxPaneWidth += vScroll;
				if (maxPaneWidth > maxWidth)
					maxPaneWidth = maxWidth;
			}
		}
		else
			maxHeight = maxPaneHeight;		

		// With auto-resize off, columns keep their widths, so a horizontal scroll bar appears
		// instead of the columns being squeezed.
		returnValue.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		pane.setMaximumSize(new Dimension(maxPaneWidth, maxHeight));
		return pane;
	}

	/**
	 * Creates a scroll pane with given maximum size and a table inside it.
	 * The first column of the table will be the given parameter as 
	 * row names which there is only one column.
	 * @param verticalColumn The row names vector.
	 * @param maxWidth The maxium width of the scroll panel. If the table content exceeds this value, then the table will have a horizontal scroll bar.
	 * @param maxHeight The maxium height of the scroll panel. If the table content exceeds this value, then the table will have a vertical scroll bar.
	 * @return The resulting scroll pane with the table in it.
	 */
	public static JScrollPane createSizedTable(Vector<String> verticalColumn, int maxWidth, int maxHeight) {
		// With no data columns and row names added, the table has one column. Its width of
		// maxWidth - 3 plus the 3-pixel gap gives exactly maxWidth, e.g. 197 + 3 = 200, so no
		// horizontal bar appears.
		return createSizedTable(
				new OrSimpleMatrix(verticalColumn, new Vector<String>()), 
				false, 
				true, 
				maxWidth - scrollPaneAdditionalWidth, 
				maxWidth, 
				maxHeight);
	}

	/**
	 * Gets the <code>JTable</code> shown in the given <code>JScrollPane</code>.
	 * @param pane The scroll pane which was created by the helper method createSizedTable.
	 * @return The table inside the scroll pane.
	 */
	public static JTable getTableFromScrollPane(JScrollPane pane) {
		// The cast assumes the pane's view is a JTable, as in panes from createSizedTable.
		JViewport jViewport = (JViewport)pane.getViewport();
		return (JTable) jViewport.getView();
	}
	
	private static void setHeaderAlignment(JTable table) {
		final TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The cast needs the wrapped header renderer to return a JLabel.
				JLabel returnValue = (JLabel) headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				returnValue.setHorizontalAlignment(SwingConstants.CENTER);
				
				return returnValue;
			}
		});
	}

}
