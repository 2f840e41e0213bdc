/*
 * Turns an encoded byte buffer back into UTF-8 text in four passes over the caller's array, which
 * is overwritten in place. It XORs the buffer with the first key, reverses a per-1024-byte-chunk
 * permutation, XORs with the second key, then drops the last 24 bytes of each chunk. The three key
 * and index fields are read but never filled here, so they must be set before decode is called.
 */
package com.galdanix.dict.danishencyclop.free;

import java.io.UnsupportedEncodingException;

public class EncodedTextDecoder {

    // placeholder for the key bytes
    byte [] firstXorKey = new byte[1024];

    // placeholder for the chunk permutation
    int [] shuffleIndices = new int[1024];

    // placeholder for the key bytes
    byte [] secondXorKey = new byte[1024];

    // placeholder for the key bytes
    byte [] extraBytes = new byte[24];

    public String decode(byte[] textBytes) {
        final int CHUNK_SIZE = 1024;
        int textLength = textBytes.length;


        int[] shuffleTempArray = new int[CHUNK_SIZE];

        // Because i starts at 1, byte p uses key entry (p+1) mod 1024, so byte 1023 uses entry 0.
        for (int i = 1; i <= textLength; i++) {
            int index = i;
            while (index >= CHUNK_SIZE) {
                index -= CHUNK_SIZE;
            }
            textBytes[i - 1] = (byte) (textBytes[i - 1] ^ firstXorKey[index]);
        }

        // undo the per-chunk permutation, using only the indices that fall inside the chunk
        for (int i = 0; i < textLength; i += CHUNK_SIZE) {
            // Only the final chunk can be shorter than 1024 bytes.
            int sectionLength = textLength - i < CHUNK_SIZE ? textLength - i : CHUNK_SIZE;
            int tempIndex = 0;
            for (int j = 0; j <= CHUNK_SIZE - 1; j++) {
                if (shuffleIndices[j] < sectionLength) {
                    shuffleTempArray[tempIndex] = shuffleIndices[j];
                    tempIndex++;
                }
            }
            int k = sectionLength;
            byte temp;
            // Swaps run from the last position back to the first, and later swaps move bytes that
            // earlier ones placed, so this order must be kept.
            while (--k >= 0) {
                temp = textBytes[k + i];
                textBytes[k + i] = textBytes[i + shuffleTempArray[k]];
                textBytes[i + shuffleTempArray[k]] = temp;
            }
        }

        for (int i = 1; i <= textLength; i++) {
            int index = i;
            while (index >= CHUNK_SIZE) {
                index -= CHUNK_SIZE;
            }
            textBytes[i - 1] = (byte) (textBytes[i - 1] ^ secondXorKey[index]);
        }

        // each chunk ends with 24 bytes that are not part of the text
        byte[] result = new byte[textLength - (24 + 24 * ((textLength - 1) / CHUNK_SIZE))];
        // The buffer needs at least 24 bytes, or the result size above is negative and allocation
        // throws. For 2100 bytes there are chunks of 1024, 1024 and 52, so 72 bytes are dropped
        // and 2028 remain.
        int resultIndex = 0;
        for (int i = 0; i < textLength; i++) {
            int sectionStart = i / CHUNK_SIZE * CHUNK_SIZE;
            int sectionLength = textLength - sectionStart < CHUNK_SIZE ? textLength - sectionStart : CHUNK_SIZE;
            if (i < sectionStart + sectionLength - 24) {
                result[resultIndex] = textBytes[i];
                resultIndex++;
            }
        }

        String s = "error while decoding";
        try {
            // If UTF-8 were ever missing, the fallback message would be returned instead of the
            // text.
            s = new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return s;
    }
}
