/*
 * Looks up an environment variable and, when the lookup returns null, shows a message dialog built
 * from a static string table and returns false. The table is built by the static initializer,
 * which the JVM runs before checkEnvironmentVariable can first execute.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentChecker {
    /** Shows a message and returns false when the required environment variable is not set. */
    public static boolean checkEnvironmentVariable(String name) {
        // The result stays true unless the lookup returns null; if an exception is thrown, it is
        // recorded with ExceptionMonitor and the method returns whatever success held at that
        // moment.
        boolean success = true;

        try {
            String[] strings = STRINGS;
            String value = System.getenv(strings[2]);

            if(value == null) {
                success = false;
                // The message joins four table entries, with the caller's name placed between two
                // of them, and is shown with no parent component.
                StringBuilder message = new StringBuilder();
                message.append(strings[4]);
                message.append(strings[1] + name + strings[0]);
                message.append(strings[5]);
                message.append(strings[3]);
                JOptionPane.showMessageDialog(null, message.toString());
            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }

        return success;
    }

    private static final String[] STRINGS;

    // Decodes the string table.
    static {
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk's length is this char's value; each later chunk's length is the char
        // stored in data just before that chunk.
        char chunkLength = '@';
        int position = -1;
        decode:
        for (;;) {
            // If the packed data has length zero, the table is published without any decoding.
            if (dataLength == 0) { STRINGS = strings; break decode; }
            int seed = 96;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            for (;;) {
                int currentStage = stage;
                char[] buffer = chunk.toCharArray();
                int charCount = buffer.length;
                int currentSeed = seed;
                int index = 0;
                // Each char is XORed with seed ^ key, where the key cycles over seven values by
                // index % 7; for example, index 9 gives 9 % 7 = 2, so key 55, and with seed 96 the
                // mask is 96 ^ 55 = 87.
                for (;;) {
                    if (charCount <= index) {
                        String decoded = new String(buffer).intern();
                        // Stage -1 handles the first data segment, restarting the outer loop per
                        // chunk with seed 96; once that segment ends, decoding moves to a second
                        // segment under stage 0 and seed 32 and publishes the table when it ends.
                        switch (currentStage) {
                        case 0:
                            strings[count++] = decoded;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                break;
                            }
                            STRINGS = strings;
                            break decode;
                        default:
                            strings[count++] = decoded;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                continue decode;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = '(';
                            position = -1;
                            break;
                        }
                        // The position++ skips the length char just read, so the substring starts
                        // at the chunk's first encoded char.
                        seed = 32;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char original = buffer[index];
                    int key;
                    switch (index % 7) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 75;
                        break;
                    case 4:
                        key = 6;
                        break;
                    case 5:
                        key = 117;
                        break;
                    default:
                        key = 62;
                        break;
                    }
                    buffer[index] = (char) (original ^ (currentSeed ^ key));
                    index++;
                }
            }
        }
    }
}
