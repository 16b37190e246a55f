/*
 * Copies the label, title, family, kind, start, end, step, count and flags of one
 * XtParadigmSeisDataAttributeInfo into fields when it is constructed, and serves them through
 * getters. The getters return those copies, while toString reads family and kind again from the
 * held attribute object, so its text follows that object's current state. A static string table,
 * decoded once when the class loads, is read by the constructor.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionSession2;

public class AttributeSummary {
    /**
     * The wrapped attribute object, kept so getAttributeInfo and toString can still reach it after
     * construction.
     */
    XtParadigmSeisDataAttributeInfo attributeInfo;
    String label;
    String title;

    String family;
    String kind;
    int start;
    int end;
    int step;
    int count;
    int flags;

    /**
     * Every field is read from attrib once, here; later changes to attrib do not reach the copied
     * fields. A null attrib throws at the first getLabel call, and a null family throws at the
     * equals comparison below.
     */
    public AttributeSummary(XtParadigmSeisDataAttributeInfo attrib) {
        int n = 0;
        boolean inlineMath = EchoSettings.isDisabled();
        
        attributeInfo = attrib;

        label = attributeInfo.getLabel();
        title = attributeInfo.getTitle();

        start = attrib.getStart();
        end = attrib.getEnd();

        family = attrib.getFamily();
        kind = attrib.getKind();

        step = attrib.getStep();
        count = attrib.getCount();
        flags = attrib.getFlags();

        if(family.equals(strings[0]) && kind.equals(strings[1]))
            n++;
        
        if(inlineMath) {
           int [] random = new int[5];
           RefractionSession2.prepare(random);
        }
    }

    public XtParadigmSeisDataAttributeInfo getAttributeInfo() {
        return attributeInfo;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getFamily() {
        return family;
    }

    public String getKind() {
        return kind;
    }

    public int getStep() {
        return step;
    }

    public int getCount() {
        return count;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        boolean inlineMath = EchoSettings.isEnabled();
        
        String familyName = attributeInfo.getFamily();
        String kindName = attributeInfo.getKind();

        if(RefractionSession2.getCurrent() == null)
            EchoSettings.setEnabled(!inlineMath);

        return familyName + " " + kindName;
    }
    /**
     * Assigned by the static initializer before any instance exists, so the constructor can index
     * it safely.
     */
    private static final String [] strings;

    // Decodes the string table.
    static
    {
        String [] decoded = new String[2];
        int decodedIndex = 0;
        String packed = "";
        int packedLength = "".length();
        // Only the first chunk's length comes from this char; each later length is the char stored
        // right after the previous chunk in packed.
        char chunkLength = '\b';
        int pos = -1;
        outer:
        while (true) {
            // pos is pre-incremented, so the first chunk starts at index 0, and on later passes
            // the increment steps over the length char just read.
            if (++pos >= packedLength) { strings = decoded; break; }
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int key = 117;
            int charIndex = 0;
            while (true) {
                if (chars.length <= charIndex) {
                    // Decoded strings are interned and stored in the same order as their chunks.
                    String value = new String(chars).intern();
                    decoded[decodedIndex++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                // XOR with key ^ mask, where mask cycles with the char's index mod 7, so the same
                // index in every chunk gets the same mask.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            }
        }
    }
}
