package com.welrirel.zhijianjxc.util.print;

/**
 * The printer's command language: ESC/POS for receipts, TSPL for labels.
 */
public enum PrinterCommand {
    ESC,
    TSC
}
