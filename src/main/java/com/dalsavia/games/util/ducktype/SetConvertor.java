/*
 * Converts between sets and an angle-bracket text form such as <a:b>, with each element converted
 * through DuckTypeConvertor both ways. Parsing fills a HashSet, so the element order of the text
 * is lost and repeated elements collapse into one.
 */
package com.dalsavia.games.util.ducktype;

import java.util.HashSet;
import java.util.Set;

public class SetConvertor
{
    /**
     * Gets the value of.
     *
     * @param value the value
     * @return the set<?>
     */
    public static Set<?> valueOf(String value)
    {
        // Stays null unless the trimmed text is wrapped in "<" and ">"; "<>" gives an empty set.
        Set<Object> ret = null;
        String v = value.trim();
        if (v.startsWith("<") && v.endsWith(">"))
        {
            v = v.substring(1, v.length()-1);
            v = v.trim();
            ret = new HashSet<Object>();
            if (v != null && !v.equals(""))
            {
                // Elements are split on every ":" with no escaping, and each piece is trimmed
                // before conversion.
                String[] values = v.split(":");
                for (String e : values)
                {
                    ret.add(DuckTypeConvertor.valueOf(e.trim()));
                }
            }
        }
        return ret;
    }
    
    /**
     * Value of.
     *
     * @param value the value
     * @return the string
     */
    public static String valueOf(Object value)
    {
        if (value instanceof Set)
        {
            Set<?> svalue = (Set<?>) value;
            StringBuilder ret = new StringBuilder();
            boolean started = false;
            ret.append("<");
            // Elements appear in the set's own iteration order, with ":" only between them; two
            // elements give "<1:2>".
            for (Object el : svalue)
            {
                if (started)
                {
                    ret.append(":");
                }
                ret.append(DuckTypeConvertor.valueOf(el));
                started = true;
            }
            
            ret.append(">");
            return ret.toString();
        }
        else
        {
            // Any non-Set input, including null, gives null.
            return null;
        }
    }
}
