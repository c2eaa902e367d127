/*
 * Stand-in for ZBar's net.sourceforge.zbar.Symbol, which no registry serves: one decoded code,
 * with the members CameraTestActivity and BNBActivity call.
 */
package net.sourceforge.zbar;

public class Symbol {
    /** Interleaved 2 of 5, the symbology of boleto and collection barcodes. */
    public static final int I25 = 25;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
