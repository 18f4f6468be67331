package com.nordemex.mobile.isai.appbabyschool.utils;

import java.io.File;

/**
 * One clip for WavMergeUtil: the wav file and where it starts in the merged track, in seconds.
 */
public class MergeWavModel {
    public File file;
    /**
     * May be fractional; 1.5 starts the clip 1500 ms in.
     */
    public float starttime;
}
