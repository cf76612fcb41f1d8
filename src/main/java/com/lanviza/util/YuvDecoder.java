package com.lanviza.util;

/*
 * Decodes a YUV image into ARGB pixels.
 */
public class YuvDecoder {

    /**
     * Converts YUV420 NV21 to ARGB_8888 pixels.
     *
     * @param pixels        output array receiving the ARGB pixels
     * @param data          byte array on YUV420 NV21 format.
     * @param width         pixels width
     * @param height        pixels height
     */
    public static void yuvToArgb(int[] pixels, byte[] data, int width, int height) {
        int total = width * height;

        int yIndex = 0;

        for (int y = 0; y < height; ++y) {

            int sourceOffset = total + (y >> 1) * width;

            int u = 0;
            int v = 0;
            for (int x = 0; x < width; ++x) {

                int Y = 0xff & data[yIndex];
                Y = Y - 16;
                if (Y < 0) Y = 0;

                if ((x & 1) == 0) {
                    v = 0xff & data[sourceOffset++];
                    u = 0xff & data[sourceOffset++];
                    u = u - 128;
                    v = v - 128;
                }

                int R = (Y * 1192 + 1634 * v);
                int G = (Y * 1192 - 833 * v - 400 * u);
                int B = (Y * 1192 + 2066 * u);

                R = R < 0 ? 0 : R > 0x3ffff ? 0x3ffff : R;
                G = G < 0 ? 0 : G > 0x3ffff ? 0x3ffff : G;
                B = B < 0 ? 0 : B > 0x3ffff ? 0x3ffff : B;

                pixels[yIndex++] = 0xff000000 | R << 6 & 0xff0000 | G >> 2 & 0xff00 | B >> 10 & 0xff;
            }
        }
    }

}
