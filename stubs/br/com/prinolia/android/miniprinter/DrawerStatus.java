/*
 * Stand-in for DrawerStatus, a class of the in-tree Prinolia mini-printer library that is missing
 * from the tree: the level of the drawer pin read by Printer.getDrawerStatus.
 */
package br.com.prinolia.android.miniprinter;

public enum DrawerStatus {
    DRAWER_PIN_HIGH,
    DRAWER_PIN_LOW
}
