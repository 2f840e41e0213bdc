/*
 * Sets up the decoder's two XOR keys and index table from a seeded random source, builds encoded
 * bytes from text with those same tables, and asserts that decoding gives each sample back.
 */
package com.galdanix.dict.danishencyclop.free;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Random;
import org.junit.Test;

public class EncodedTextDecoderTest {

    private final EncodedTextDecoder decoder = new EncodedTextDecoder();

    public EncodedTextDecoderTest() {
        // A fixed seed gives the same keys and permutation on every run, so failures repeat.
        Random random = new Random(7);
        random.nextBytes(decoder.firstXorKey);
        random.nextBytes(decoder.secondXorKey);
        for (int i = 0; i < 1024; i++) {
            decoder.shuffleIndices[i] = i;
        }
        // A Fisher–Yates shuffle leaves shuffleIndices a permutation of 0 to 1023.
        for (int i = 1023; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = decoder.shuffleIndices[i];
            decoder.shuffleIndices[i] = decoder.shuffleIndices[j];
            decoder.shuffleIndices[j] = t;
        }
    }

    /** Undoes decode's steps in reverse order. */
    private byte[] encode(String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = 0;
        // The do-while gives empty text one chunk of 24 zero bytes; each chunk is at most 1000
        // text bytes plus 24, so it fits one 1024-byte section.
        do {
            int length = Math.min(1000, plain.length - start);
            out.write(plain, start, length);
            out.write(new byte[24], 0, 24);
            start += length;
        } while (start < plain.length);
        byte[] bytes = out.toByteArray();
        xor(bytes, decoder.secondXorKey);
        // The Danish sample's 1808 bytes form sections of 1024 and 784; the short one uses only
        // entries below 784.
        for (int i = 0; i < bytes.length; i += 1024) {
            int sectionLength = Math.min(1024, bytes.length - i);
            int k = 0;
            for (int index : decoder.shuffleIndices) {
                if (index < sectionLength) {
                    byte t = bytes[i + k];
                    bytes[i + k] = bytes[i + index];
                    bytes[i + index] = t;
                    k++;
                }
            }
        }
        xor(bytes, decoder.firstXorKey);
        return bytes;
    }

    private static void xor(byte[] bytes, byte[] key) {
        for (int i = 0; i < bytes.length; i++) {
            // The key is offset by one, so byte 1023 wraps to key[0].
            bytes[i] ^= key[(i + 1) % 1024];
        }
    }

    @Test
    public void decodeGivesBackTheEncodedText() {
        // 80 copies of a 22-byte UTF-8 phrase make 1760 bytes, forcing a second chunk.
        String[] texts = {
            "",
            "Hello, world",
            String.join("", Collections.nCopies(100, "0123456789")),
            String.join("", Collections.nCopies(80, "Blåbærgrød på ø. ")),
        };
        for (String text : texts) {
            byte[] encoded = encode(text);
            assertEquals(text, decoder.decode(encoded));
        }
    }
}
