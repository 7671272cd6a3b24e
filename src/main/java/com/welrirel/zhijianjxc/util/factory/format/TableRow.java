/*
 * Lays out a row of TableColumn objects side by side as printable lines. getPrintData walks line
 * indexes up to the tallest column and, at each index, joins every column's cell or that column's
 * blank padding when it has fewer lines, so shorter columns keep their width. The row and column
 * counts are recomputed from the list on each call.
 */
package com.welrirel.zhijianjxc.util.factory.format;

import java.util.ArrayList;
import java.util.List;

public class TableRow {

	/**
	 * 此行占多少行
	 */
	private int rowNum = 0;
	/**
	 * 此行占多少列
	 */
	private int columnNum = 0;
	/**
	 * 此行的多个单元格
	 */
	private List<TableColumn> tableColumnList;

	public TableRow(List<TableColumn> tableColumnList) {
		if (tableColumnList == null) {
			tableColumnList = new ArrayList<>();
		}
		this.tableColumnList = tableColumnList;
	}

	public TableRow() {
		this(null);
	}

	public int getRowNum() {
		if (tableColumnList != null) {
			rowNum = 0;
			for (TableColumn tableColumn : tableColumnList) {
				// The result is the largest of the columns' row counts.
				rowNum = Math.max(rowNum, tableColumn.getRowNum());
			}
		}
		return rowNum;
	}

	public int getColumnNum() {
		if (tableColumnList != null) {
			columnNum = tableColumnList.size();
		}
		return columnNum;
	}

	public List<TableColumn> getTableColumnList() {
		return tableColumnList;
	}

	public void setTableColumnList(List<TableColumn> tableColumnList) {
		this.tableColumnList = tableColumnList;
	}

	/**
	 * 获取此行所有数据
	 */
	public List<String> getPrintData() {
		List<String> list = new ArrayList<>();
		int rowNum = getRowNum();
		for (int i = 0; i < rowNum; i++) {
			// Every printed line starts with one space; e.g. columns holding 2 and 3 cells give 3
			// lines, and the first column's padding fills its third line.
			StringBuilder stringBuilder = new StringBuilder(" ");
			for (TableColumn tableColumn : getTableColumnList()) {
				if (i < tableColumn.getRowNum()) {
					stringBuilder.append(tableColumn.getRowStrList().get(i));
				} else {
					stringBuilder.append(tableColumn.getNullStr());
				}
			}
			list.add(stringBuilder.toString());
		}
		return list;
	}
}
