package com.nordemex.mobile.isai.appbabyschool.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Mixes dub clips into one wav. The clips are 16-bit mono PCM at 16000 Hz behind a 44-byte
 * header, as AudioRecordUtils writes them, and the result has the same format.
 */
public class WavMergeUtil {

    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    /**
     * Each clip is placed at its starttime, silence fills the gaps, and overlapping clips are
     * added together, clipped to the 16-bit range. The track ends with the clip that ends last.
     */
    public static void mergeWav(List<MergeWavModel> list, File out) throws IOException {
        int total = 0;
        for (MergeWavModel model : list) {
            // Clip length in samples is the data bytes after the header divided by 2 bytes per
            // sample. A clip starting at 1.5 s begins at sample 24000; a 32044-byte file holds
            // 16000 samples, so it ends at sample 40000 (2.5 s).
            int end = startSample(model) + (int) ((model.file.length() - HEADER_SIZE) / 2);
            total = Math.max(total, end);
        }

        // Sums are kept as int so overlapping clips can exceed the 16-bit range until the clamp on
        // output. Zeros are the silence in the gaps. An empty list gives a header-only file.
        int[] mix = new int[total];
        for (MergeWavModel model : list) {
            byte[] data = new byte[(int) (model.file.length() - HEADER_SIZE)];
            DataInputStream in = new DataInputStream(new FileInputStream(model.file));
            try {
                in.skipBytes(HEADER_SIZE);
                in.readFully(data);
            } finally {
                in.close();
            }
            ByteBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int start = startSample(model);
            for (int i = 0; i < data.length / 2; i++) {
                mix[start + i] += samples.getShort();
            }
        }

        int dataSize = total * 2;
        ByteBuffer wav = ByteBuffer.allocate(HEADER_SIZE + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after the "RIFF" tag and this size field: the 36
        // remaining header bytes plus the data.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1)                // PCM
                .putShort((short) 1)                // mono
                .putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2)            // byte rate
                .putShort((short) 2)                // block align
                .putShort((short) 16);              // bits per sample
        wav.put("data".getBytes()).putInt(dataSize);
        for (int sample : mix) {
            // Clamps the mix: 30000 + 10000 = 40000 is written as 32767.
            wav.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
        }

        FileOutputStream os = new FileOutputStream(out);
        try {
            os.write(wav.array());
        } finally {
            os.close();
        }
    }

    private static int startSample(MergeWavModel model) {
        // starttime is in seconds and is rounded to the nearest sample, so 0.25 s becomes sample
        // 4000.
        return Math.round(model.starttime * SAMPLE_RATE);
    }
}
