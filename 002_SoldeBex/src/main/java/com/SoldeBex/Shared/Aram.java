/*
 * Builds nineteen public constant strings once, when the class initializes, by unpacking pieces
 * from two packed blocks. The constructor does nothing, and the fields are read statically.
 */
package com.SoldeBex.Shared;

public class Aram
{

    public Aram()
    {
    }

    public static final String aramText0;
    public static final String aramText1;
    public static final String aramText2;
    public static final String aramText3;
    public static final String aramText4;
    public static final String aramText5;
    public static final String aramText6;
    public static final String aramText7;
    public static final String aramText8;
    public static final String aramText9;
    public static final String aramText10;
    public static final String aramText11;
    public static final String aramText12;
    public static final String aramText13;
    public static final String aramText14;
    public static final String aramText15;
    public static final String aramText16;
    public static final String aramText17;
    public static final String aramText18;

    static 
    {
        // There is one slot per constant. n keeps counting across both blocks, so the second
        // block's pieces are numbered after the first block's.
        String token[] = new String[19];
        int n = 0;
        // Texts are stored in two packed blocks of length-prefixed, XOR-encoded pieces
        String packed[] = { "", "" };
        int keys[] = { 51, 90 };
        int mask[] = { 22, 26, 105, 71, 59, 73, 73 };
        for(int block = 0; block < packed.length; block++)
        {
            String data = packed[block];
            int length = data.length();
            // The first piece of each block is nine characters long. After each piece, the next
            // character gives the length of the following piece and is then skipped.
            int pieceLength = '\t';
            int pos = 0;
            while(length > 0)
            {
                char chars[] = data.substring(pos, pos + pieceLength).toCharArray();
                for(int i = 0; i < chars.length; i++)
                    chars[i] = (char)(chars[i] ^ (keys[block] ^ mask[i % 7]));
                token[n++] = new String(chars).intern();
                pos += pieceLength;
                // The loop ends once the position reaches the block's end, so a length character
                // is only read while data remains.
                if(pos >= length)
                    break;
                pieceLength = data.charAt(pos);
                pos++;
            }
        }
        aramText0 = token[0];
        aramText1 = token[1];
        aramText2 = token[2];
        aramText3 = token[3];
        aramText4 = token[4];
        aramText5 = token[5];
        aramText6 = token[6];
        aramText7 = token[7];
        aramText8 = token[8];
        aramText9 = token[9];
        aramText10 = token[10];
        aramText11 = token[11];
        aramText12 = token[12];
        aramText13 = token[13];
        aramText14 = token[14];
        aramText15 = token[15];
        aramText16 = token[16];
        aramText17 = token[17];
        aramText18 = token[18];
    }
}
