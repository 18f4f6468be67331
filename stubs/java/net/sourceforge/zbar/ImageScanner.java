// Stand-in for zbar's Java binding (its native library cannot load here): written from this app's callers;
// only the members they use. Decoding is done by the served zxing core.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Finds a barcode (QR code or any other format zxing reads) in a frame's luminance.
 */
public class ImageScanner {

    private final MultiFormatReader mReader = new MultiFormatReader();
    private SymbolSet mResults = new SymbolSet(new ArrayList<Symbol>());

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    /**
     * Accepted for every symbology (symbol 0) and setting; zxing always reads every row and
     * column, so the scan density settings change nothing.
     */
    public void setConfig(int symbol, int config, int value) {
    }

    /**
     * Returns the number of barcodes found, 0 when none; they are then read with getResults.
     */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<Symbol>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            // At most one barcode per frame is found here, whereas zbar returns every symbol in
            // the image.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            symbols.add(new Symbol(result.getText()));
        } catch (ReaderException e) {
            // No barcode in this frame, or one that could not be read.
        } finally {
            mReader.reset();
        }
        mResults = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return mResults;
    }
}
