package raj.usb_connection.deviceids;

import java.util.Arrays;

/**
 * Builds and searches tables of USB (vendor id, product id) pairs. Each pair is packed into one
 * long, vendor id in the upper 16 bits and product id in the lower 16 bits, e.g. (0x10C4, 0xEA60)
 * becomes 0x10C4EA60; a table is a sorted array of such longs.
 */
public class Helpers {

    public static long createDevice(final int vendorId, final int productId) {
        return ((long) (vendorId & 0xFFFF) << 16) | (productId & 0xFFFF);
    }

    /**
     * Returns a sorted copy, so the order the pairs are written in does not matter.
     */
    public static long[] createTable(final long... entries) {
        long[] tabela = entries.clone();
        Arrays.sort(tabela);
        return tabela;
    }

    public static boolean exists(final long[] devices, final int vendorId, final int productId) {
        return Arrays.binarySearch(devices, createDevice(vendorId, productId)) >= 0;
    }
}
