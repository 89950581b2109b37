/*
 * Four printer conditions: normal, cover open, paper near end, paper out.
 */
package br.com.prinolia.android.miniprinter;

public enum PrinterStatus
{
	PRINTER_OK,
	COVER_OPENED,
	PAPER_NEAR_END,
	PAPER_OUT
}
