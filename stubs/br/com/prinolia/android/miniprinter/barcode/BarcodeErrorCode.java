/*
 * Stand-in for BarcodeErrorCode, a class of the in-tree Prinolia mini-printer library that is
 * missing from the tree: the outcome of Barcode.validate().
 */
package br.com.prinolia.android.miniprinter.barcode;

public enum BarcodeErrorCode {
    SUCCESS,
    INVALID_BARCODE,
    SIZE_EXCEEDED,
    MARGIN_EXCEEDED,
    HEIGHT_EXCEEDED
}
