package cn.dalrorix.spireader.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 *  Converts Chinese text using a character and phrase dictionary loaded from the assets
 */
public class ChineseConverter {

    /**
     * Single shared instance; until loadDictionary runs, convert returns its input unchanged.
     */
    public static final ChineseConverter INSTANCE = new ChineseConverter();
    
    /** The conversion dictionary, contains the conversion from both character and phrase */
    private Properties dictionary = new Properties();
    /** The prefixes that a longer dictionary key may still grow from */
    private Set conflictingPrefixes = new HashSet();

    private ChineseConverter() {
        super();
    }

    /**
     * This function will convert the given string using the dictionary
     *   
     * @param text the string that will be converted
     * @return the converted string
     */
    public String convert(String text) {

        // Greedy matching: characters pile up while the buffer is a prefix of a longer key; once it
        // isn't, a key is emitted or everything before the newest char is flushed. Null input
        // throws.
        StringBuilder result = new StringBuilder();
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < text.length(); ++i) {
            buffer.append("" + text.charAt(i));

            // A shared prefix may still grow into a longer key, so defer the decision.
            if (conflictingPrefixes.contains(buffer.toString())) {
                continue;
            }

            if (dictionary.containsKey(buffer.toString())) {
                result.append(dictionary.get(buffer.toString()));
                buffer.setLength(0);
            } else {
                // The newest char ended the match; convert what came before it and keep only that
                // char as the next buffer.
                CharSequence subSequence = buffer.subSequence(0, buffer.length() - 1);
                buffer.delete(0, buffer.length() - 1);
                convertRemainder(result, new StringBuilder(subSequence));
            }
        }

        // Flush whatever is still buffered when the input ends.
        convertRemainder(result, buffer);
        return result.toString();
    }

    /**
     * This function will convert the buffered strings which doesn't have next conversion
     *
     */
    private void convertRemainder(StringBuilder target, StringBuilder buffer) {
        // Each pass converts the longest key that the remaining buffer starts with, or passes its
        // first char through unchanged.
        while (buffer.length() > 0) {
            int end = buffer.length();
            while (end > 1 && !dictionary.containsKey(buffer.substring(0, end))) {
                end--;
            }
            String head = buffer.substring(0, end);
            target.append(dictionary.getProperty(head, head));
            buffer.delete(0, end);
        }
    }

    /**
     * Loads the dictionary from the assets; should be called before {@link #convert(String)} is used.
     *
     */
    public void loadDictionary(Context context) {
        // If loading fails the dictionary may be empty or partial; with it empty, every char
        // passes through as is. Repeated calls add to the existing entries and prefixes.
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(context.getAssets().open("CHTConverter.properties"));
            dictionary.load(bis);
        } catch (Exception ex) {
            Log.e("CHTConverter", "failed to load CHTConverter.properties file!", ex);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        // For every prefix of every key, count the keys that start with it: keys "ab" and "ac"
        // give a:2, ab:1, ac:1.
        Map prefixCount = new HashMap();
        for (Iterator itr=dictionary.keySet().iterator(); itr.hasNext();) {
            String key = (String) itr.next();
            if (key.length() > 0) {
                for (int i=0; i<key.length(); ++i) {
                    String prefix = key.substring(0, i+1);
                    if (prefixCount.containsKey(prefix)) {
                        prefixCount.put(prefix, ((Integer)prefixCount.get(prefix)).intValue() + 1);
                    } else {
                        prefixCount.put(prefix, 1);
                    }
                }
            }
        }

        for (Iterator itr=prefixCount.keySet().iterator(); itr.hasNext(); ) {
            String prefix = (String) itr.next();
            // A prefix of two or more keys, or of one key that is longer, makes convert wait for
            // more input.
            if (((Integer) prefixCount.get(prefix)).intValue() > 1 || !dictionary.containsKey(prefix)) {
                conflictingPrefixes.add(prefix);
            }
        }
    }
}
