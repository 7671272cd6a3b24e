/*
 * Lays out a multi-page needle-printer receipt: formatMessage stores the order and decides whether
 * prices are visible, then formatPrint copies each product into a ProductMessage241x93Params row
 * and writes ESC commands page by page. Each page prints the ticket name, image, header, a product
 * table and a footer, then a form feed. printDataDetails prints products from prPosition until the
 * page's row budget runs out, then raises pages so the loop in formatPrint runs once more and
 * continues from the same product. prPosition, pages and totalNumber are fields shared across
 * those pages, and formatMessage must run before formatPrint.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;

import com.gprinter.command.EscCommand;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.EscCommandUtil;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印 格式 241*93
 */
public class ReceiptPrintFactory241x93 extends NeedleReceiptPrintFactory {
	/**
	 * Log tag used when each printed barcode is written to the log.
	 */
	private static final String TAG = ReceiptPrintFactory241x93.class.getName();
	private Context ctx;
	/**
	 * Index of the next product to print; it advances only after a row is printed, so a row pushed
	 * off a full page is printed first on the next one.
	 */
	private int prPosition = 0;
	/**
	 * 第（）页 共（）页
	 */
	private int pages = 1;
	/**
	 * Set in formatMessage; when false, price and amount cells print as "***".
	 */
	private boolean isManager;
	/** 总数量合计 **/
	private double totalNumber = 0;

	/**
	 * Stays null until formatMessage runs, and formatPrint reads it without a check.
	 */
	private ReceiptPrintMessage receiptPrintMessage;

	ReceiptPrintFactory241x93(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void formatMessage(ReceiptPrintMessage receiptPrintMessage, ReceiptPrintConfig printConfig) {
		// Any non-zero order type shows prices even without manager rights, e.g. ordertype 1 with
		// is_manager false still gives true.
		isManager = receiptPrintMessage.getIs_manager() || receiptPrintMessage.getOrdertype() != 0;
		this.receiptPrintMessage = receiptPrintMessage;
		setLineWidth(106);
	}

	@Override
	public void formatPrint(ReceiptPrintConfig printConfig, EscCommand esc) {
		setEscCommand(esc);
		clearText();
		// One row object per product, in product list order, so list index m matches product index
		// m in printDataDetails.
		List<ProductMessage241x93Params> list = new ArrayList<>();
		for (int i = 0; i < receiptPrintMessage.getProductList().size(); i++) {
			ReceiptPrintMessage.PrintMessage product = receiptPrintMessage.getProductList().get(i);
			addMessageToMap(product, list);
		}
		dealMaxMinPrintLine(printConfig, receiptPrintMessage);
		esc.addUserCommand(EscCommandUtil.setUnit(240 / 24));
		esc.addUserCommand(EscCommandUtil.setPageLength(38, 5));
		// pages is read again on each pass, so a pages++ inside printDataDetails adds another
		// pass; a value of 0 still prints one page.
		for (int i = 0; i < (pages == 0 ? 1 : pages); i++) {
			printTicketName(printConfig, receiptPrintMessage);
			printImg(printConfig);
			printReceiptHead(printConfig, receiptPrintMessage);
			printReceiptForm(printConfig, esc, list, i);
			printReceiptFooter(printConfig, receiptPrintMessage, i, pages, isManager, 6);
			// 0x0C is the ASCII form feed, which ends the current page.
			esc.addUserCommand(new byte[]{0x0C});
		}
	}

	private void printReceiptForm(ReceiptPrintConfig printConfig, EscCommand esc, List<ProductMessage241x93Params> list, int page) {
		esc.addUserCommand(EscCommandUtil.setUnit(240 / 24));
		// An empty product list skips the whole table, including its total rows.
		if (list.size() > 0) {
			printDataDetails(list, printConfig, page);
		}
		// ESC 2 (0x1B 0x32) selects the default line spacing again after the table.
		esc.addUserCommand(new byte[]{0x1b, 0x32});
		println("");
	}


	private void addMessageToMap(ReceiptPrintMessage.PrintMessage product, List<ProductMessage241x93Params> list) {
		// ordertype comes from the order, not the product, so every row carries the same value.
		list.add(new ProductMessage241x93Params(product.getProduct_model(), product.getProduct_name(), product.getColor_name(), product.getSize_name()
				, product.getSale_price(), String.valueOf(product.getPurchase_price()), product.getAmt(),
				receiptPrintMessage.getOrdertype(), product.getType(), product.getAmount(), product.getUnitChooseName(), product.getUnitChooseRatio(),
				product.getBarcode(), product.getDescription()));
	}


	/**
	 * Prints one page of the product table: a header, product rows from prPosition, a page
	 * subtotal row and, on the last page only, a grand total row. Each column shown by printConfig
	 * adds its relative width, so all twelve columns together sum to 240.
	 */
	private void printDataDetails(List<ProductMessage241x93Params> list, ReceiptPrintConfig printConfig, int page) {
		double amount;
		double xiaoji;
		List<Object> headData = new ArrayList<>();
		List<Integer> single_head_widthList = new ArrayList<>();
		headData.add("序号");
		single_head_widthList.add(12);
		if (printConfig.isShowProductModel) {
			headData.add("货号");
			single_head_widthList.add(20);
		}
		if (printConfig.isShowProductName) {
			headData.add("名称");
			single_head_widthList.add(32);
		}
		if (printConfig.isShowProductColor) {
			headData.add("颜色");
			single_head_widthList.add(16);
		}
		if (printConfig.isShowProductSize) {
			// Picks the label of this column: "3" gives origin, "1" or "2" gives specification,
			// anything else gives size.
			String typeStr = receiptPrintMessage.getOrigin_specification();
			if (typeStr.equals("3")) {
				headData.add("产地");
			} else if (typeStr.equals("1") || typeStr.equals("2")) {
				headData.add("规格");
			} else {
				headData.add("尺码");
			}
			single_head_widthList.add(16);
		}
		if (printConfig.isShowProductType) {
			headData.add("类型");
			single_head_widthList.add(16);
		}
		if (printConfig.isShowNumber) {
			headData.add("数量");
			single_head_widthList.add(16);
		}
		if (printConfig.isShowUnit) {
			headData.add("单位");
			single_head_widthList.add(16);
		}
		if (printConfig.isShowProductPrice) {
			headData.add("单价");
			single_head_widthList.add(16);
		}
		if (printConfig.isShowXiaoji) {
			headData.add("金额");
			single_head_widthList.add(16);
		}
		if (printConfig.isShowPrintBarcode) {
			headData.add("条码");
			single_head_widthList.add(32);
		}
		if (printConfig.isShowProductRemark) {
			headData.add("备注");
			single_head_widthList.add(32);
		}
		// The same width list lays out the header and every product row, so data cells must be
		// added in the same order as header cells.
		List<Integer> single_data_widthList = getItemLength(single_head_widthList);
		printTableLine(single_data_widthList, headData.toArray(), 0);
		headData.clear();
		double Hejixiaoji = 0;
		double HeJiAmount = 0;
		int singleRow = 0;
		// Starts where the previous page stopped; m and prPosition advance together, so prPosition
		// + 1 is the row's serial number.
		for (int m = prPosition; m < receiptPrintMessage.getProductList().size(); m++) {
			ProductMessage241x93Params products = list.get(m);
			headData.add(String.valueOf(prPosition + 1));
			if (printConfig.isShowProductModel) {
				headData.add(products.product_model);
			}
			if (printConfig.isShowProductName) {
				headData.add(products.product_name);
			}
			if (printConfig.isShowProductColor) {
				headData.add(products.color_name);
			}
			if (printConfig.isShowProductSize) {
				headData.add(products.size_name);
			}
			if (printConfig.isShowProductType) {
				// type 0 reads as purchase when ordertype is 0 and as sale otherwise, type 1 as
				// return, any other type as blank.
				headData.add(products.type == 0 ? products.ordertype == 0 ? "采购" : "销售" : products.type == 1 ? "退货" : "");
			}
			// Quantity is shown in the chosen unit when its ratio is above 0, e.g. amount 24 with
			// ratio 12 prints 2; a hidden quantity column leaves amount at 0, so the quantity
			// totals gain nothing.
			if (printConfig.isShowNumber) {
				if (printConfig.isShowUnit && products.unitChooseName != null
						&& JxcStringUtils.isNotBlank(products.unitChooseRatio)) {
					if (Double.parseDouble(products.unitChooseRatio) > 0) {
						amount = products.amount / Double.parseDouble(products.unitChooseRatio);
					} else {
						amount = products.amount;
					}
				} else {
					amount = products.amount;
				}
				// A non-zero type prints with a minus sign, matching the subtraction in the sums
				// below.
				headData.add((products.type == 0 ? "" : "-") + amountPrint(amount));
			} else {
				amount = 0;
			}
			if (printConfig.isShowUnit) {
				headData.add(products.unitChooseName);
			}
			if (printConfig.isShowProductPrice) {
				if (isManager) {
					if (printConfig.isShowUnit && products.unitChooseName != null && JxcStringUtils.isNotBlank(products.unitChooseRatio)) {
						// Where the unit is shown, the price is scaled by the same ratio, e.g. amt
						// 1.5 × 12 = 18. Because of that, 18 × 2 equals amt × amount = 36, so the
						// line total below does not depend on the chosen unit.
						headData.add(amtPrint(products.amt * Double.parseDouble(products.unitChooseRatio)));
					} else {
						headData.add(String.valueOf(products.amt));
					}
				} else {
					headData.add("***");
				}
			}
			if (printConfig.isShowXiaoji) {
				// The line amount uses the raw amount, not the unit-converted one.
				headData.add(isManager ? (products.type == 0 ? "" : "-") + amtPrint(products.amt * products.amount) : "***");
			}
			if (printConfig.isShowPrintBarcode) {
				LogUtil.e(TAG, "printDataDetails: "+products.barcode);
				headData.add(products.barcode);
			}
			if (printConfig.isShowProductRemark) {
				headData.add(products.description);
			}
			List<String> cont = formatLinearAbsoluteRatioStringLn(single_data_widthList, headData.toArray(), 0).getPrintData();
			// rows is the line count of this product's row; singleRow sums those counts for the
			// current page.
			int rows = getLetPrintMaxCellRow(cont);
			// The break below needs singleRow above minShow and then either the last product or
			// singleRow above maxShow; e.g. with minShow 10 and maxShow 14, a running 12 moves
			// only the last product to a new page, while a running 15 moves any product.
			singleRow += rows;
			// page is full: leave the remaining rows for an extra page; a page's first product
			// always prints, so one that alone passes the limit cannot hold the print forever
			if (singleRow > rows && singleRow > minShow && (prPosition == receiptPrintMessage.getProductList().size() - 1 ||
					(prPosition < receiptPrintMessage.getProductList().size() && singleRow > maxShow))) {
				headData.clear();
				// Raising pages makes formatPrint run another page; prPosition still points at
				// this product and its sums are skipped, so it is counted once, on the next page.
				pages++;
				break;
			} else {
				printTableLineLn(single_data_widthList, cont);
			}

			// Page sums are signed: type 0 adds and other types subtract, e.g. a sale of 36 and a
			// return of 10 give 26.
			xiaoji = products.amt * products.amount;
			if (products.type == 0) {
				Hejixiaoji += xiaoji;
			} else {
				Hejixiaoji -= xiaoji;
			}
			if (products.type == 0) {
				HeJiAmount += amount;
			} else {
				HeJiAmount -= amount;
			}
			// totalNumber is a field, so unlike HeJiAmount it keeps growing across pages and feeds
			// the grand total row.
			totalNumber = products.type == 0 ? totalNumber + amount : totalNumber - amount;
			headData.clear();
			prPosition = prPosition + 1;
		}
		List<Integer> sum_single_data_widthList = new ArrayList<>();
		List<Object> sum_itemData = new ArrayList<>();
		// Both total rows share one width list: headData becomes the page subtotal row,
		// sum_itemData the grand total row.
		headData.add("合计");
		sum_itemData.add("总计");
		sum_single_data_widthList.add(single_data_widthList.get(0));
		int cell = 1;
		if (printConfig.isShowProductModel
				|| printConfig.isShowProductName
				|| printConfig.isShowProductSize
				|| printConfig.isShowProductColor
				|| printConfig.isShowProductType) {
			headData.add(isManager ? digitUppercase(Hejixiaoji) : "***");
			// The grand total amount comes from getTotalAmt over the order amount and other cost,
			// not from a sum of product lines.
			sum_itemData.add(isManager ? digitUppercase(getTotalAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getOther_cost_price())) : "***");
			// the text columns are merged into one wide cell
			sum_single_data_widthList.add(0);
			// Widths are summed, so only how many text columns are shown matters, not their order;
			// cell then points at the first numeric column, e.g. with model and name shown it
			// becomes 3.
			if (printConfig.isShowProductModel) {
				sum_single_data_widthList.set(1, sum_single_data_widthList.get(1)
						+ single_data_widthList.get(cell));
				cell += 1;
			}
			if (printConfig.isShowProductName) {
				sum_single_data_widthList.set(1, sum_single_data_widthList.get(1)
						+ single_data_widthList.get(cell));
				cell += 1;
			}
			if (printConfig.isShowProductSize) {
				sum_single_data_widthList.set(1, sum_single_data_widthList.get(1)
						+ single_data_widthList.get(cell));
				cell += 1;
			}
			if (printConfig.isShowProductColor) {
				sum_single_data_widthList.set(1, sum_single_data_widthList.get(1)
						+ single_data_widthList.get(cell));
				cell += 1;
			}
			if (printConfig.isShowProductType) {
				sum_single_data_widthList.set(1, sum_single_data_widthList.get(1)
						+ single_data_widthList.get(cell));
				cell += 1;
			}

		}
		if (printConfig.isShowNumber) {
			headData.add(amountPrint(HeJiAmount));
			sum_itemData.add(amountPrint(totalNumber));
			sum_single_data_widthList.add(single_data_widthList.get(cell));
			cell += 1;
		}
		if (printConfig.isShowUnit) {
			headData.add("");
			sum_itemData.add("");
			sum_single_data_widthList.add(single_data_widthList.get(cell));
			cell += 1;
		}
		if (printConfig.isShowProductPrice) {
			headData.add("");
			sum_itemData.add("");
			sum_single_data_widthList.add(single_data_widthList.get(cell));
			cell += 1;
		}
		if (printConfig.isShowXiaoji) {
			headData.add(isManager ? amtPrint(Hejixiaoji) : "***");
			sum_itemData.add(isManager ? amtPrint(getTotalAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getOther_cost_price())) : "***");
			sum_single_data_widthList.add(single_data_widthList.get(cell));
			cell += 1;
		}
		if (printConfig.isShowPrintBarcode) {
			headData.add("");
			sum_itemData.add("");
			sum_single_data_widthList.add(single_data_widthList.get(cell));
			cell += 1;
		}
		if (printConfig.isShowProductRemark) {
			headData.add("");
			sum_itemData.add("");
			sum_single_data_widthList.add(single_data_widthList.get(cell));
		}
		// The page subtotal prints on every page.
		printTableLine(sum_single_data_widthList, headData.toArray(), 0);
		// The grand total row prints only once every product has been printed.
		if (prPosition == receiptPrintMessage.getProductList().size()) {
			printTableLine(sum_single_data_widthList, sum_itemData.toArray(), 0);
		}
		sum_itemData.clear();
		headData.clear();
		single_data_widthList.clear();
	}

	@Override
	public String[] preview(ReceiptPrintConfig printConfig, ReceiptPrintMessage message) {
		// No text preview is built for this format; an empty array is returned.
		return new String[0];
	}


	/**
	 * Per-product copy of the values the table reads, built once in addMessageToMap.
	 */
	private class ProductMessage241x93Params {
		public String product_model;
		public String product_name;
		public String color_name;
		public String size_name;
		public String sale_price;
		public String purchase_price;
		public Map<String, Double> sizelist = new HashMap<>();
		public int ordertype;
		public double amt;
		/**
		 * 0 counts as a positive line; any other value prints with a minus sign and is subtracted
		 * from the sums.
		 */
		public int type;
		public String unitChooseName;
		/**
		 * Kept as text and parsed each time it is used; when blank, quantity and price print
		 * unconverted.
		 */
		public String unitChooseRatio;
		public double amount;
		public String barcode;
		public String description;

		public ProductMessage241x93Params(String product_model, String product_name, String color_name, String size_name,
										  String sale_price, String purchase_price, double amt,
										  int ordertype, int type, double amount, String unitChooseName, String unitChooseRatio, String barcode, String description) {
			this.product_model = product_model;
			this.product_name = product_name;
			this.color_name = color_name;
			this.size_name = size_name;
			this.sale_price = sale_price;
			this.purchase_price = purchase_price;
			this.amt = amt;
			this.ordertype = ordertype;
			this.type = type;
			this.amount = amount;
			this.unitChooseName = unitChooseName;
			this.unitChooseRatio = unitChooseRatio;
			this.barcode = barcode;
			this.description = description;
		}
	}

}
