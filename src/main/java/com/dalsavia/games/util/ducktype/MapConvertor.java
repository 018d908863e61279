/*
 * Converts between maps and a brace-wrapped text form such as {a=1;b=2}. Every key and value
 * passes through DuckTypeConvertor in both directions, so nested values follow that class's
 * conversion rules. Parsed maps keep the entry order of the text, and formatted text follows the
 * map's own key iteration order.
 */
package com.dalsavia.games.util.ducktype;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapConvertor
{
    /**
     * Gets the value of.
     *
     * @param value the value
     * @return the map<?,
     *         ?>
     */
    public static Map<?, ?> valueOf(String value)
    {
        // Stays null unless the trimmed text starts with "{" and ends with "}", so unrecognised
        // input gives null while "{}" or "{ }" gives an empty map.
        Map<Object, Object> ret = null;
        String v = value.trim();
        if (v.startsWith("{") && v.endsWith("}"))
        {
            v = v.substring(1, v.length()-1);
            v = v.trim();
            ret = new LinkedHashMap<Object, Object>();
            if (v != null && !v.equals(""))
            {
                // Splits on every ";" and then on "=" with no escaping, so an entry that does not
                // split into exactly two parts, such as "a=b=c" giving three, is skipped.
                String[] values = v.split(";");
                for (String e : values)
                {
                    String[] kv = e.split("=");
                    if (kv != null && kv.length == 2)
                    {
                        // A key that appears twice keeps the later value, because put overwrites.
                        ret.put(DuckTypeConvertor.valueOf(kv[0].trim()), DuckTypeConvertor.valueOf(kv[1].trim()));
                    }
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
        if (value instanceof Map)
        {
            Map<?, ?> mvalue = (Map<?, ?>) value;
            StringBuilder ret = new StringBuilder();
            boolean started = false;
            ret.append("{");
            for (Object elkey : mvalue.keySet())
            {
                Object elvalue = mvalue.get(elkey);
                // The separator goes before every entry except the first, so two entries give
                // "{a=1;b=2}" with no trailing ";".
                if (started)
                {
                    ret.append(";");
                }
                ret.append(DuckTypeConvertor.valueOf(elkey));
                ret.append("=");
                ret.append(DuckTypeConvertor.valueOf(elvalue));
                started = true;
            }
            
            ret.append("}");
            return ret.toString();
        }
        else
        {
            // Any non-Map input, including null, gives null rather than text.
            return null;
        }
    }
}
