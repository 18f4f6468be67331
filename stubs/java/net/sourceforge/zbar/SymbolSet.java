// Stand-in for zbar's Java binding (its native library cannot load here): written from this app's callers;
// only the members they use. Decoding is done by the served zxing core.
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

/**
 * The barcodes found by the last scan.
 */
public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> mSymbols;

    SymbolSet(List<Symbol> symbols) {
        mSymbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return mSymbols.iterator();
    }
}
