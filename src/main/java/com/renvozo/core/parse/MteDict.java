/*
 * Wraps one node of a parsed property list: a kind tag in key and either a map of children or a
 * single leaf value in keyValue. Array nodes store children under keys item0, item1 and so on, so
 * index lookups build that key. Dict nodes are read by name, or by index in the map's iteration
 * order. Every typed getter goes through objectForIndex or objectForKey and converts what it
 * finds, returning 0, false or null instead of throwing when the value is missing or of another
 * type. The setters write into the same map and do nothing on a leaf.
 */
package com.renvozo.core.parse;

import android.graphics.Color;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MteDict<T>
{
    /**
     * Reported by type(). Only nodes whose key is the dict tag count as TYPE_DICT; everything
     * else, leaves included, counts as TYPE_ARRAY.
     */
    public static enum DICT_TYPE
    {
        TYPE_ARRAY,
        TYPE_DICT
    }

    /**
     * Holds the array or dict tag for container nodes. With any other key, including the default
     * empty string, both index lookups return null.
     */
    public String key = "";
    /**
     * Either a HashMap<String, Object> for containers or a single value; size(), the getters and
     * the setters all branch on whether it is a HashMap.
     */
    public T keyValue = null;

    /**
     * Leaves key empty and keyValue null, so every lookup returns null or 0 until both fields are
     * filled.
     */
    public MteDict()
    {

    }

    public MteDict(String k, T v)
    {
        key = k;
        keyValue = v;
    }

    /**
     * For array nodes, looks up the key built from the item tag and the index, so index 2 reads
     * item2. For dict nodes, walks the entries and returns the value at that position, which
     * follows HashMap iteration order rather than document order. Any other key, a non-map value
     * or an index at or past size() gives null. A negative index matches no item key and no
     * position, so it also gives null.
     */
    public Object objectForIndex(int index)
    {
        Object obj = null;
        if (key.equals(MtePlistParser.TAG_ARRAY))
        {
            if (keyValue != null && keyValue instanceof HashMap<?, ?>)
            {
                if (index < size())
                {
                    HashMap<String, Object> mapObj = (HashMap<String, Object>) keyValue;
                    obj = mapObj.get(MtePlistParser.TAG_ITEM + index);
                }
            }
        }
        else if (key.equals(MtePlistParser.TAG_DICT))
        {
            if (keyValue != null && keyValue instanceof HashMap<?, ?>)
            {
                if (index < size())
                {
                    int i = 0;
                    HashMap<String, Object> mapObj = (HashMap<String, Object>) keyValue;
                    Iterator<Map.Entry<String, Object>> it = mapObj.entrySet().iterator();
                    Map.Entry<String, Object> entry = null;
                    Object v = null;
                    while (it.hasNext())
                    {
                        entry = it.next();
                        entry.getKey();
                        v = entry.getValue();
                        if (index == i)
                        {
                            obj = v;
                            break;
                        }
                        i++;
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Accepts Float, Integer or String, parsing the String, so a real kept as text such as "2.5"
     * gives 2.5f. Any other type, a missing index or unparseable text leaves 0.
     */
    public float floatValueForIndex(int index)
    {
        float result = 0;
        try
        {
            Object obj = objectForIndex(index);
            if (obj != null)
            {
                if (obj instanceof Float)
                {
                    result = (Float) obj;
                }
                else if (obj instanceof Integer)
                {
                    result = (Integer) obj;
                }
                else if (obj instanceof String)
                {
                    result = Float.parseFloat((String) obj);
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public int intValueForIndex(int index)
    {
        int result = 0;
        try
        {
            // Narrowing truncates toward zero: "3.9" becomes 3 and "-2.5" becomes -2.
            result = (int) floatValueForIndex(index);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public String stringValueForIndex(int index)
    {
        String result = null;
        try
        {
            // A non-String value makes the cast throw, and the catch turns that into null, so
            // integers stored as Integer are not returned as text.
            result = (String) objectForIndex(index);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public boolean booleanValueForIndex(int index)
    {
        boolean result = false;
        try
        {
            Object obj = objectForIndex(index);
            if (obj != null)
            {
                if (obj instanceof Boolean)
                {
                    result = (Boolean) obj;
                }
                else
                {
                    // A non-Boolean value counts as true only when its truncated number is above
                    // zero. 1 or "2" give true, while "0.5", -1 or non-numeric text give false.
                    int i = intValueForIndex(index);
                    if (i > 0)
                    {
                        result = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * On a map this is a plain get, so a missing key gives null. On a leaf it returns the value
     * itself only when that value equals findKey. A null keyValue throws inside the try and also
     * ends as null.
     */
    public Object objectForKey(String findKey)
    {
        Object result = null;
        try
        {
            if (keyValue != null && keyValue instanceof HashMap<?, ?>)
            {
                HashMap<String, Object> mapObj = (HashMap<String, Object>) keyValue;
                result = mapObj.get(findKey);
            }
            else if (keyValue.equals(findKey))
            {
                result = keyValue;
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Returns the child only if the stored value is an MteDict, so leaves and missing keys give
     * null.
     */
    public MteDict dictForKey(String findKey)
    {
        MteDict result = null;
        try
        {
            Object obj = objectForKey(findKey);
            if (obj instanceof MteDict)
            {
                result = (MteDict) obj;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same conversions as floatValueForIndex, applied to the value found by name.
     */
    public float floatValueForKey(String findKey)
    {
        float result = 0;
        try
        {
            Object obj = objectForKey(findKey);
            if (obj != null)
            {
                if (obj instanceof Float)
                {
                    result = (Float) obj;
                }
                else if (obj instanceof Integer)
                {
                    result = (Integer) obj;
                }
                else if (obj instanceof String)
                {
                    result = Float.parseFloat((String) obj);
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public int intValueForKey(String findKey)
    {
        int result = 0;
        try
        {

            // Missing or non-numeric values arrive here as 0, and fractions are truncated toward
            // zero.
            result = (int) floatValueForKey(findKey);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public String stringValueForKey(String findKey)
    {
        String result = null;
        try
        {
            result = (String) objectForKey(findKey);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public boolean booleanValueForKey(String findKey)
    {
        boolean result = false;
        try
        {
            Object obj = objectForKey(findKey);
            if (obj != null)
            {
                if (obj instanceof Boolean)
                {
                    result = (Boolean) obj;
                }
                else
                {
                    // Same rule as booleanValueForIndex: a numeric value counts as true only when
                    // its truncated value is above zero.
                    int i = intValueForKey(findKey);
                    if (i > 0)
                    {
                        result = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public Date dateValueForKey(String findKey)
    {
        Date result = null;
        try
        {
            Object obj = objectForKey(findKey);
            // Only values the parser turned into Date objects qualify; a date kept as text gives
            // null.
            if (obj != null && obj instanceof Date)
            {
                result = (Date) obj;
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public int colorValueForKey(String findKey)
    {
        int result = 0;
        try
        {
            String colorStr = stringValueForKey(findKey);
            // Color.parseColor reads forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
            // 0xFFFF0000. A missing key passes it null, and that, like bad text, ends in 0.
            result = Color.parseColor(colorStr);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Counts map entries for containers, 1 for a leaf, and 0 when keyValue is null. objectForIndex
     * uses this as its upper bound.
     */
    public int size()
    {
        int size = 0;
        if (keyValue != null)
        {
            if (keyValue instanceof HashMap<?, ?>)
            {
                HashMap<String, Object> mapObj = (HashMap<String, Object>) keyValue;
                size = mapObj.size();
            }
            else
            {
                size = 1;
            }
        }
        return size;
    }

    public DICT_TYPE type()
    {
        DICT_TYPE result = DICT_TYPE.TYPE_ARRAY;
        if (key.equals(MtePlistParser.TAG_DICT))
        {
            result = DICT_TYPE.TYPE_DICT;
        }
        return result;
    }

    /**
     * Boxes the primitive so the getters can read it back. A stored Integer is also readable
     * through floatValueForKey.
     */
    public void setFloatValueForKey(float value, String findKey)
    {
        setObjectForKey(new Float(value), findKey);
    }

    public void setIntValueForKey(int value, String findKey)
    {
        setObjectForKey(new Integer(value), findKey);
    }

    public void setBooleanValueForKey(boolean value, String findKey)
    {
        setObjectForKey(new Boolean(value), findKey);
    }

    public void setStringValueForKey(String value, String findKey)
    {
        setObjectForKey(value, findKey);
    }

    /**
     * Writes only into a map-backed node; on a leaf or a null keyValue the call does nothing. On
     * an array node, a key made of item plus a number is reachable by index only if that number is
     * below size().
     */
    public void setObjectForKey(Object obj, String findKey)
    {
        if (keyValue != null)
        {
            try
            {
                if (keyValue instanceof HashMap<?, ?>)
                {
                    HashMap<String, Object> mapObj = (HashMap<String, Object>) keyValue;
                    mapObj.put(findKey, obj);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
