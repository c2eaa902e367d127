/*
 * Stand-in for ZBar's net.sourceforge.zbar.SymbolSet, which no registry serves: the codes found by
 * the last ImageScanner.scanImage, in the order they were found.
 */
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
