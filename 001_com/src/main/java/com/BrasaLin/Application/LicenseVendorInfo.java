/*
 * Gives the FLEXlm library this vendor's identity: a name and public keys drawn from a four-entry
 * string table built once by the static initializer, plus fixed seed and key arrays and a default
 * strength. getPublicKey pairs the vendor name with the key string chosen by strength, so both
 * read the same table.
 */
package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class LicenseVendorInfo extends VendorInfo implements FlexlmConstants {
    public LicenseVendorInfo() throws FlexlmException {
    }

    public String getVendorName() {
        // Entry 2 of the table is the vendor name, passed with every key getPublicKey builds.
        String[] arrayOfString = vendorStrings;
        return arrayOfString[2];
    }

    public PublicKey getPublicKey(int strength) {
        // Strength 2 uses entry 1, 3 uses entry 3 and 4 uses entry 0; any other strength returns
        // null, so callers must handle a missing key.
        switch (strength) {
            case 2:
                return new FlexlmPublicKey(this.getVendorName(), vendorStrings[1]);
            case 3:
                return new FlexlmPublicKey(this.getVendorName(), vendorStrings[3]);
            case 4:
                return new FlexlmPublicKey(this.getVendorName(), vendorStrings[0]);
            default:
                return null;
        }
    }

    public int[] getEncryptionSeeds() {
        // vendor encryption seeds
        int[] result = {0, 0};
        return result;
    }

    public int[] getVendorKeys() {
        return new int[0];
    }

    public int[] getCroKeys() {
        // vendor CRO keys
        return new int[]{0, 0};
    }

    public int getDefaultStrength() {
        // Matches the case-3 branch of getPublicKey.
        return 3;
    }

    /**
     * Filled once by the static block below and read by index 0 to 3 above.
     */
    private static final String[] vendorStrings;
    // Decodes the class's string table from length-prefixed, XOR-masked chunks.
    static {
        final String[] decodedStrings = new String[4];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '>';
        int offset = -1;
        decoding:
        while (encodedLength > 0) {
            int xorKey = 72;
            offset++;
            String chunk = encoded.substring(offset, offset+chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                    int slot = charIndex % 7;
                    // Each character is XORed with the current xorKey combined with one of seven
                    // masks chosen by its position modulo 7; xorKey starts at 72 and becomes 35
                    // for chunks read in the inner loop.
                    int mask = slot != 0 ? (slot != 1 ? (slot != 2 ? (slot != 3 ? (slot != 4 ? (slot != 5 ? 86 : 77) : 91) : 30) : 120) : 63) : 22;
                    chars[charIndex] = ((char)(chars[charIndex] ^ (xorKey ^ mask)));
                }
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decodedStrings[stringIndex++] = value;
                        // Each later chunk's length is the character just past the previous chunk,
                        // skipped by the offset++ before the next substring.
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        break decoding;
                    default:
                        decodedStrings[stringIndex++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\b';
                        offset = -1;
                        break;
                }
                xorKey = 35;
                offset++;
                chunk = encoded.substring(offset, offset+chunkLength);
                phase = 0;
            }
        }
        vendorStrings = decodedStrings;
    }
}
