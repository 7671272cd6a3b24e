/*
 * Holds one column of a plain-text table: its cell strings plus a width in characters, from which
 * it keeps a blank padding string of that many spaces. The row count is read live from the list,
 * and the padding is rebuilt whenever the width or the list is set.
 */
package com.welrirel.zhijianjxc.util.factory.format;

import java.util.ArrayList;
import java.util.List;

public class TableColumn {

	/**
	 * 列数据的行数
	 */
	private int rowNum;
	/**
	 * 空字符串
	 */
	private String nullStr = "";
	/**
	 * 此列需要占多少个字符
	 */
	private int charactersNum;
	/**
	 * 单元格数据
	 */
	private List<String> rowStrList;

	public TableColumn(int charactersNum, List<String> rowStrList) {
		// A null list becomes empty, so getRowNum returns 0 instead of failing.
		if (rowStrList == null) {
			rowStrList = new ArrayList<>();
		}
		this.charactersNum = charactersNum;
		this.rowStrList = rowStrList;
		// This leaves nullStr as charactersNum spaces, e.g. 4 gives "    ".
		setNullStr();
	}

	public String getNullStr() {
		return nullStr;
	}

	private void setNullStr() {
		this.nullStr = "";
		for (int i = 0; i < charactersNum; i++) {
			this.nullStr = getNullStr().concat(" ");
		}
	}

	public int getCharactersNum() {
		return charactersNum;
	}

	public void setCharactersNum(int charactersNum) {
		this.charactersNum = charactersNum;
		setNullStr();
	}

	public int getRowNum() {
		return rowStrList.size();
	}

	public List<String> getRowStrList() {
		return rowStrList;
	}

	public void setRowStrList(List<String> rowStrList) {
		setNullStr();
		this.rowStrList = rowStrList;
	}
}
