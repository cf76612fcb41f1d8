package com.vallerix.orutils.ortable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.Vector;

/**
 * An object which holds 2D matrix of data and row/column names as strings. 
 */
public class OrSimpleMatrix {
	/**
	 * The accessors check bounds against the name vectors, not the array, so the names and the
	 * matrix must keep the same size.
	 */
	private Object[][] matrix;
	private Vector<String> rowNames;
	private Vector<String> columnNames;
	
	public final static String vectorSeparator = ",";
	public final static String newLine = "\r\n";
	
	
	public OrSimpleMatrix() {
		matrix = null;
		rowNames = new Vector<String>();
		columnNames = new Vector<String>();
	}
	
	/**
	 * Creates a simple matrix with given names.
	 * @param rowNames The names of rows. 
	 * @param columnNames The names of columns. 
	 */
	public OrSimpleMatrix(Vector<String> rowNames, Vector<String> columnNames) {
		matrix = null;
		
		if (rowNames == null)
			rowNames = new Vector<String>();

		if (columnNames == null)
			columnNames = new Vector<String>();
		
		
		this.matrix = (Object[][]) java.lang.reflect.Array.newInstance(Object.class, rowNames.size(), columnNames.size());
		// The name vectors are cloned, so later changes to the caller's vectors do not resize this
		// matrix.
		this.rowNames = (Vector<String>) rowNames.clone();
		this.columnNames = (Vector<String>) columnNames.clone();
	}
	
	/**
	 * Creates a matrix with given size and empty names.
	 * @param rowCount The number of rows.
	 * @param columnCount The number of columns.
	 */
	public OrSimpleMatrix(int rowCount, int columnCount)
	{
		matrix = null;
		rowNames = new Vector<String>();
		columnNames = new Vector<String>();
		
		// Negative sizes leave no names and a null array; the accessors then see zero rows and
		// columns.
		if (rowCount < 0 || columnCount < 0) {
			return;
		}
		
		int i = 0;
		for (i = 0; i < rowCount; i++) {
			rowNames.add("");
		}
		
		for (i = 0; i < columnCount; i++) {
			columnNames.add("");
		}
		
		matrix = (Object[][]) java.lang.reflect.Array.newInstance(Object.class, rowCount, columnCount);
	}
	
	public void SetRowNames(Vector<String> rowNames)
	{
		// A vector of a different length is ignored without notice, so the names and the matrix
		// keep the same size.
		if (rowNames.size() == this.rowNames.size()) {
			this.rowNames = (Vector<String>)rowNames.clone();
		}
	}
	
	public void SetColumnNames(Vector<String> columnNames)
	{
		if (columnNames.size() == this.columnNames.size()) {
			this.columnNames = (Vector<String>)columnNames.clone();
		}
	}
	
	/**
	 * Save the whole matrix into the given BufferedWriter in following structure:
	 * row_count,column_count <br>
	 * row_names <br>
	 * column_names <br>
	 * data_matrix
	 * @param st The writer to write to.
	 * @throws Exception
	 */
	public void save(BufferedWriter st) throws Exception {
		int i = 0;
		int j = 0;
		
		int rowNamesCount = rowNames.size();
		int columnNamesCount = columnNames.size();
		
		// Write the size first:
		st.write("" + rowNamesCount + vectorSeparator + columnNamesCount + newLine);
		
		// write row names:
		if (rowNamesCount > 0) {
			for (i = 0; i < rowNamesCount - 1; i++){
				st.write((String)rowNames.elementAt(i) + vectorSeparator);
			}
			st.write((String)rowNames.elementAt(i) + newLine);
		}
		
		// write column names:
		if (columnNamesCount > 0) {
			for (i = 0; i < columnNamesCount - 1; i++){
				st.write((String)columnNames.elementAt(i) + vectorSeparator);
			}
			st.write((String)columnNames.elementAt(i) + newLine);
		}
		
		// write data matrix:
		if (columnNamesCount > 0) {
			// Cells are written by string concatenation, so a null cell is written as "null". read
			// accepts only numbers.
			for (i = 0; i < rowNamesCount; i++) {
				for (j = 0; j < columnNamesCount - 1; j++) {
					st.write(matrix[i][j] + vectorSeparator);
				}
				st.write(matrix[i][j] + newLine);
			}
		}
	}
	
	/**
	 * Reads data of one full matrix from the given stream onto this structure. 
	 * The matrix elements and the row and column names are replaced by 
	 * these read from the stream.
	 * @param st The reader to read from.
	 * @throws Exception
	 */
	public void read(BufferedReader st) throws Exception {
		int i = 0;
		int j = 0;
		int rowNamesCount = 0;
		int columnNamesCount = 0;
		
		String buff = st.readLine();
		// Limit -1 keeps trailing empty tokens, so empty names still count: "a,," splits into 3
		// tokens.
		String[] tokens = buff.split(vectorSeparator, -1);
		if (tokens.length != 2)
			throw new Exception("Invalid file!");
		
		rowNamesCount = Integer.valueOf(tokens[0]);
		columnNamesCount = Integer.valueOf(tokens[1]);
		
		// Read row and column names:
		rowNames.removeAllElements();
		columnNames.removeAllElements();
		
		matrix = null;
		
		if (rowNamesCount > 0) {
			buff = st.readLine();
			tokens = buff.split(vectorSeparator, -1);
			if (tokens.length != rowNamesCount)
				throw new Exception("Invalid file!");
			
			for (i=0; i < rowNamesCount; i++)
				rowNames.add(tokens[i]);
		}
		
		if (columnNamesCount > 0) {
			buff = st.readLine();
			tokens = buff.split(vectorSeparator, -1);
			if (tokens.length != columnNamesCount)
				throw new Exception("Invalid file!");
			
			for (i=0; i < columnNamesCount; i++)
				columnNames.add(tokens[i]);
		}
		
		// Read Matrix data:		
		if (rowNamesCount <= 0 || columnNamesCount <= 0) {
			return;
		}
		
		matrix = (Object[][]) java.lang.reflect.Array.newInstance(Object.class, rowNamesCount, columnNamesCount);
		
		for (i=0; i < rowNamesCount; i++) {
			buff = st.readLine();
			tokens = buff.split(vectorSeparator, -1);
			if (tokens.length != columnNamesCount)
				throw new Exception("Invalid file!");
			
			for (j = 0; j < columnNamesCount; j++) {
				// Every cell read back becomes a Double, whatever type was saved.
				matrix[i][j] = Double.parseDouble(tokens[j]);
			}
		}
	}
	
	public Object getCell(int row, int column) {
		if (row < rowNames.size() && column < columnNames.size() && row >= 0 && column >= 0)
			return matrix[row][column];
		else
			return null;
	}
	
	public void setCell(int row, int column, Object value) {
		if (row < rowNames.size() && column < columnNames.size() && row >= 0 && column >= 0)
			matrix[row][column] = value;
	}
	
	/**
	 * Returns the live vector; changing its length breaks the size rule above.
	 */
	public Vector<String> getColumnNames() { 
		return columnNames;
	}
	
	public String getColumnName(int col) {
		if (col < columnNames.size() && col >= 0)
			return columnNames.elementAt(col);
		else
			return null;
	}
	
	public Vector<String> getRowNames() { 
		return rowNames;
	}
	
	public String getRowName(int row) {
		if (row < rowNames.size() && row >= 0)
			return rowNames.elementAt(row);
		else
			return null;
	}
	
	public Object[][] getData() {
		return matrix;
	}
	
	public OrSimpleMatrix insertColumn(int column, String columnName, Object[] data) {
		// column may equal cols() to append a column. An out-of-range index or null data gives
		// null. data needs at least rows() entries. Cells are shared by reference.
		if (column > columnNames.size() || column < 0) {
			return null;
		}
		
		if (data == null) {
			return null;			
		}
		
		Vector<String> newColumnNames = new Vector(columnNames);
		newColumnNames.insertElementAt(columnName, column);
		
		OrSimpleMatrix returnStruct = new OrSimpleMatrix(this.rowNames, newColumnNames);
		
		// Now copy the data:
		int i = 0;
		int j = 0;
		
		for (i = 0; i < returnStruct.rows(); i++){
			// Copy left side:
			for (j = 0; j < column; j++) {
				returnStruct.setCell(i, j, this.matrix[i][j]);
			}
			
			// Add new one:
			returnStruct.setCell(i, column, data[i]);
			
			// Copy right side:
			for (j = column + 1; j < returnStruct.cols(); j++) {
				returnStruct.setCell(i, j, this.matrix[i][j-1]);
			}
		}
		
		return returnStruct;
	}
	
	public OrSimpleMatrix transpose() {
		// Names swap roles, so cell (i, j) moves to (j, i); a 2x3 matrix becomes 3x2.
		OrSimpleMatrix returnSt = new OrSimpleMatrix(this.columnNames, this.rowNames);
		
		int i = 0;
		int j = 0;
		
		for (i = 0; i < rowNames.size(); i++)
			for (j = 0; j < columnNames.size(); j++)
				returnSt.setCell(j, i, matrix[i][j]);
		
		return returnSt;
	}
	
	public int rows() {
		return rowNames.size();
	}
	
	public int cols() {
		return columnNames.size();
	}
	
	public void addPrefixToColumnNames(String prefix) {
		if (prefix == null)
			return;
		
		for (int i=0; i < columnNames.size(); i++)
			columnNames.setElementAt(prefix + columnNames.elementAt(i), i);
	}
	
	public void addPrefixToRowNames(String prefix) {
		if (prefix == null)
			return;
		
		for (int i=0; i < rowNames.size(); i++)
			rowNames.setElementAt(prefix + rowNames.elementAt(i), i);
	}
	
	public double getTotalSum() {
		double returnValue = 0.0;
		int row = 0;
		int col = 0;
		
		for (row = 0; row < rowNames.size(); row++) {
			for (col = 0; col < columnNames.size(); col++) {
				// Every cell must be a non-null Number, or the cast or unboxing throws.
				returnValue += ((Number)matrix[row][col]).doubleValue();
			}
		}
		
		return returnValue;
	}
}
