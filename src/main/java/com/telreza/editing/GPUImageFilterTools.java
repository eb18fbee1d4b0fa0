package com.telreza.editing;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

/**
 * Helpers for the GPUImage filters used when editing a photo.
 */
public class GPUImageFilterTools {

    /**
     * Maps a slider value (0..100) onto the filter's main setting: the edge threshold of the
     * toon filter (0..1), the colour levels of the posterize filter (1..50).
     */
    public static class FilterAdjuster {

        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            if (filter instanceof GPUImageToonFilter) {
                ((GPUImageToonFilter) filter).setThreshold(percentage / 100f);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels(1 + percentage * 49 / 100);
            }
        }
    }
}
