/*
 * Scans a JPEG byte array for its EXIF block and turns the orientation tag into a clockwise
 * rotation. The marker loop leaves offset and length framing the TIFF data, and the directory walk
 * reads entries from there. A missing or malformed part yields 0.
 */
package com.telreza.camare;

/**
 * Reads the orientation tag from a JPEG's EXIF block.
 */
public class Exif {

    /** @return the clockwise rotation (0, 90, 180 or 270) that turns the picture upright. */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) return 0;
        // Starts at 2 to skip the start-of-image marker.
        int offset = 2, length = 0;
        // Walks the JPEG markers up to the APP1 "Exif" segment.
        while (offset + 3 < jpeg.length && (jpeg[offset] & 0xFF) == 0xFF) {
            int marker = jpeg[offset + 1] & 0xFF;
            if (marker == 0xFF) {
                offset++;
                continue;
            }
            offset += 2;
            if (marker == 0xD8 || marker == 0x01) continue;
            // End of image or start of scan: no EXIF follows.
            if (marker == 0xD9 || marker == 0xDA) break;
            // Big-endian, counting its own two bytes, so offset + length lands on the next marker.
            length = unsigned(jpeg, offset, 2, false);
            if (length < 2 || offset + length > jpeg.length) return 0;
            if (marker == 0xE1 && length >= 8 && unsigned(jpeg, offset + 2, 4, false) == 0x45786966
                    && unsigned(jpeg, offset + 6, 2, false) == 0) {
                // Skip the length field and the six signature bytes; length now counts only the
                // TIFF data.
                offset += 8;
                length -= 8;
                break;
            }
            offset += length;
            length = 0;
        }
        if (length <= 8) return 0;
        // TIFF header: byte order, then the offset of the first directory.
        int order = unsigned(jpeg, offset, 4, false);
        if (order != 0x49492A00 && order != 0x4D4D002A) return 0;
        boolean little = order == 0x49492A00;
        // Example: little-endian bytes 08 00 00 00 give 8, plus 2 for the entry count, so ifd is
        // 10.
        int ifd = unsigned(jpeg, offset + 4, 4, little) + 2;
        if (ifd < 10 || ifd > length) return 0;
        offset += ifd;
        length -= ifd;
        int count = unsigned(jpeg, offset - 2, 2, little);
        // Each entry is 12 bytes: tag, type, count and value.
        while (count-- > 0 && length >= 12) {
            if (unsigned(jpeg, offset, 2, little) == 0x0112) {
                // A short stored in the first two bytes of the value field; mirrored and unknown
                // values give 0.
                switch (unsigned(jpeg, offset + 8, 2, little)) {
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                }
                return 0;
            }
            offset += 12;
            length -= 12;
        }
        return 0;
    }

    private static int unsigned(byte[] b, int offset, int n, boolean little) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            int idx = little ? offset + n - 1 - i : offset + i;
            v = (v << 8) | (b[idx] & 0xFF);
        }
        return v;
    }
}
