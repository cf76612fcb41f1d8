package com.vallerix.orutils.ortable;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

public class OrSimpleMatrixTest {

	private static OrSimpleMatrix readBack(OrSimpleMatrix m) throws Exception {
		StringWriter text = new StringWriter();
		BufferedWriter writer = new BufferedWriter(text);
		m.save(writer);
		writer.flush();
		OrSimpleMatrix copy = new OrSimpleMatrix();
		copy.read(new BufferedReader(new StringReader(text.toString())));
		return copy;
	}

	@Test
	public void savesAndReadsBackAMatrix() throws Exception {
		OrSimpleMatrix m = new OrSimpleMatrix(new Vector<String>(Arrays.asList("r1", "r2")), new Vector<String>(Arrays.asList("a", "b")));
		m.setCell(0, 0, 1.5);
		m.setCell(0, 1, 2.0);
		m.setCell(1, 0, -3.0);
		m.setCell(1, 1, 0.25);
		OrSimpleMatrix copy = readBack(m);
		assertEquals(Arrays.asList("r1", "r2"), copy.getRowNames());
		assertEquals(Arrays.asList("a", "b"), copy.getColumnNames());
		assertEquals(-3.0, copy.getCell(1, 0));
		assertEquals(0.75, ((Number) copy.getTotalSum()).doubleValue(), 1e-9);
	}

	@Test
	public void readsBackAMatrixWithEmptyNames() throws Exception {
		OrSimpleMatrix m = new OrSimpleMatrix(2, 2);
		for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) m.setCell(i, j, (double) (i + j));
		OrSimpleMatrix copy = readBack(m);
		assertEquals(2, copy.rows());
		assertEquals(2.0, copy.getCell(1, 1));
	}

	@Test
	public void buildsATableWithRowNamesAndRendersPercentages() {
		System.setProperty("java.awt.headless", "true");
		OrSimpleMatrix m = new OrSimpleMatrix(new Vector<String>(Arrays.asList("r1")), new Vector<String>(Arrays.asList("share")));
		m.setCell(0, 0, new Percentage(0.125));
		JTable table = OrTableUtils.getTableFromScrollPane(OrTableUtils.createSizedTable(m, true, 80, 400, 300));
		assertEquals(2, table.getColumnCount());
		assertEquals(" r1", table.getValueAt(0, 0));
		JLabel cell = (JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
		assertEquals("12.50%", cell.getText());
	}
}
