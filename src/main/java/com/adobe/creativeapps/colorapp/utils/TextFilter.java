/*
 * Returns a copy of the input with every character from a fixed block set removed.
 */
package com.adobe.creativeapps.colorapp.utils;

/**
 * Class to filter out/validate text entered
 */
public class TextFilter {

    private static String blockCharacterSet = "*/<>?\\+=-~`{}[]";

    public static String getFilteredText (String inStr) {

        // A null input throws NullPointerException here.
        int N = inStr.length();

        StringBuilder sb = new StringBuilder("");
        char currentChar;
        String charStr;

        for(int i=0; i< N; i++) {
            currentChar = inStr.charAt(i);

            charStr = "" + currentChar;
            // For example, "a+b=c" becomes "abc" because + and = are in the block set.
            if(!blockCharacterSet.contains(charStr))
                sb.append(currentChar);

        }

        return sb.toString();
    }
}
