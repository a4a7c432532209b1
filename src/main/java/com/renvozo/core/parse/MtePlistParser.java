/*
 * Reads a property-list XML file from the file system, or from the asset manager when no such file
 * exists, and turns it into a tree of MteDict nodes. Opening tries a plain XML parse first; if
 * that fails, the same file is decrypted through CryptUtil and the resulting text is parsed
 * instead. The DOM tree is then walked recursively: arrays become maps keyed item0, item1 and so
 * on, dicts become maps keyed by their key elements, and leaf elements become String, Integer,
 * Boolean or Date values. The document builder and the last parsed document are static, so all
 * instances share them and each parse overwrites the document.
 */
package com.renvozo.core.parse;

import android.content.res.AssetManager;

import com.renvozo.core.types.NDebug;
import com.renvozo.core.util.CryptUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MtePlistParser
{
    /**
     * Element names of the plist format. The dict and array tags also serve as MteDict keys that
     * mark a node's kind.
     */
    public static final String	TAG_DICT	    	= "dict";
    public static final String	TAG_ARRAY	    	= "array";
    public static final String	TAG_KEY		     	= "key";
    /**
     * Not a plist element but the prefix for generated array keys, so the third element of an
     * array is stored as item2.
     */
    public static final String	TAG_ITEM		    = "item";
    public static final String	TAG_STRING	    	= "string";
    public static final String	TAG_INTEGER	    	= "integer";
    public static final String	TAG_REAL		    = "real";
    public static final String	TAG_TRUE		    = "true";
    public static final String	TAG_FALSE	    	= "false";
    public static final String	TAG_DATE		    = "date";
    public static final String	TAG_DATA		    = "data";

    private static final String END_LINE                = "\r";

    /**
     * Set by detectCrypt or openPlist and read by the private parse. Because it is static, it
     * carries the most recent document from one call to the next.
     */
    private static Document xmlDocument = null;
    /**
     * Created on first use and reused for every later parse.
     */
    private static DocumentBuilder xmlBuilder = null;

    /**
     * Returns the root node, or null when the file cannot be opened or parsed. An existing path is
     * opened directly; otherwise the name is treated as an asset path, which needs a non-null
     * asset manager.
     */
    public MteDict parse(String plistFilename, AssetManager assetsManager)
    {
        MteDict d = null;

        boolean isFromAssets = false;
        InputStream ins = null; 
        File f = new File(plistFilename);
        if(f.exists())
        {
            try
            {
                ins = new FileInputStream(plistFilename);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Marks the source so that the decryption fallback reads the asset rather than a file.
            isFromAssets = true;
            if(assetsManager != null)
            {
                try
                {
                    ins = assetsManager.open(plistFilename);
                }
                catch (java.io.IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                NDebug.e("ERROR: parse plist file: " + plistFilename + " failed; file is not"
                        + "exist or assetsManager is null.");
                return d;
            }
        }

        try
        {
            // A stream that failed to open is passed on as null, and openPlist then goes straight
            // to the decryption attempt by file name.
            d = parse(ins, plistFilename, assetsManager, isFromAssets);
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        
        return d;
    }

    /**
     * Walks the root element's children. A root array becomes the result directly. A root dict is
     * wrapped in a new array node as item0, and later root dicts follow as item1, item2 and so on,
     * so a plist whose root is a single dict is read with objectForIndex(0). Other root children
     * are ignored.
     */
    private MteDict parse(InputStream input, String plistFilename, AssetManager assetsManager, boolean isFromAssets) throws ParserConfigurationException
    {
        MteDict rootDict = null;

        InputStream ins = openPlist(input, plistFilename, assetsManager, isFromAssets);
        // There is nothing to walk unless the plain or the decrypted parse left both a stream and
        // a document.
        if (ins == null || xmlDocument == null)
        {
            return rootDict;
        }

        // parsing using dom.
        try
        {
            // Merge adjacent text nodes before walking the tree.
            xmlDocument.normalize();
            NodeList nodeList = xmlDocument.getDocumentElement().getChildNodes();
            if(nodeList != null)
            {
                int nodeCount = nodeList.getLength();
                Node childNode = null;
                int childNodeType = 0;
                String childNodeName = null;
                Object dict = null;
                int arrayIndex = 0;
                for (int i = 0; i < nodeCount; i++)
                {
                    childNode = nodeList.item(i);
                    childNodeName = childNode.getNodeName();
                    childNodeType = childNode.getNodeType();

                    // Text and whitespace nodes between the root's elements are skipped.
                    if(childNodeType == Node.ELEMENT_NODE)
                    {
                        if(childNodeName.equals(TAG_ARRAY))
                        {
                            dict = parseArray(childNode);
                            rootDict = (MteDict)dict;
                        }
                        else if(childNodeName.equals(TAG_DICT))
                        {
                            if(rootDict == null)
                            {
                                rootDict = new MteDict();
                                rootDict.key = TAG_ARRAY;
                                rootDict.keyValue = new HashMap<String, Object>();
                            }

                            dict = parseDict(childNode);
                            HashMap<String, Object> mapObj = (HashMap<String, Object>) rootDict.keyValue;
                            mapObj.put(TAG_ITEM + arrayIndex, dict);
                            
                            arrayIndex++;
                        }

                        childNode = null;
                        childNodeType = 0;
                        childNodeName = null;
                        dict = null;
                    }
                }
            }
        }
        finally
        {
            try
            {
                // Closes whichever stream openPlist returned: either the original or the in-memory
                // copy of the decrypted text.
                ins.close();
                ins = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return rootDict;
    }

    /**
     * Numbers element children in document order and counts every element, so an unsupported value
     * still takes an index. For an array of string, data and integer, item0 is the text, item1 is
     * null and item2 is the number. Non-element nodes do not advance the counter. A null or
     * non-element node yields an empty array node.
     */
    private static final Object parseArray(Node node)
    {
        HashMap<String, Object> mapObj = new HashMap<String, Object>();
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
        {
            int arrayIndex = 0;
            NodeList nodeList = node.getChildNodes();
            Object dict = null;
            int nodeCount = nodeList.getLength();
            for (int i = 0; i < nodeCount; i++)
            {
                Node childNode = (Node) nodeList.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    String childNodeName = childNode.getNodeName();
                    String value = childNode.getTextContent();
                    
                    if(childNodeName.equals(TAG_DICT))
                    {
                        /* array是dict类型的，需要解析成item加序号的的格式 */
                        dict = parseDict(childNode);
                        mapObj.put(TAG_ITEM + arrayIndex, dict);
                        arrayIndex++;
                    }
                    else if(childNodeName.equals(TAG_ARRAY))
                    {
                        dict = parseArray(childNode);
                        mapObj.put(TAG_ITEM + arrayIndex, dict);
                        arrayIndex++;
                    }
                    else
                    {
                        dict = parseCustomValue(childNodeName, value);
                        mapObj.put(TAG_ITEM + arrayIndex, dict);
                        arrayIndex++;
                    }
                }
            }
        }
        return new MteDict(TAG_ARRAY, mapObj);
    }

    /**
     * Pairs each key element with the next value element. The key's text is kept in lastKey, and
     * the following array, dict or leaf is stored under it. A value that comes before any key is
     * stored under a null key, and a repeated key keeps only its last value.
     */
    private static final Object parseDict(Node node)
    {
        NodeList nodeList = node.getChildNodes();
        int nodeCount = nodeList.getLength();
        HashMap<String, Object> mapObj = new HashMap<String, Object>();
        String lastKey = null;
        
        if(nodeCount > 0)
        {
            Node childNode = null;
            for(int i=0; i<nodeCount; i++)
            {
                childNode = nodeList.item(i);
                if(childNode.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                String childNodeName = childNode.getNodeName();
                String value = childNode.getTextContent();
                Object dict = null;
                
                if(childNodeName.equals(TAG_ARRAY))
                {
                    dict = parseArray(childNode);
                }
                else if(childNodeName.equals(TAG_KEY))
                {
                    lastKey = value;
                    continue;
                }
                else if(childNodeName.equals(TAG_DICT))
                {
                    dict = parseDict(childNode);
                }                
                else
                {
                    dict = parseCustomValue(childNodeName, value);
                }

                mapObj.put(lastKey, dict);
                dict = null;
            }
        }
        
        return new MteDict(TAG_DICT, mapObj);
    }

    /**
     * Maps a leaf element name to a Java value. Integers use Integer.decode, so "0x1F" gives 31
     * and "010" gives 8. Reals stay as text, which the float getters parse later. Data elements,
     * unknown names and values that fail to convert all give null, because the catch swallows the
     * exception.
     */
    private static Object parseCustomValue(String name, String value)
    {
        Object dict = null;
        try
        {
            // A null, empty or single-space name is treated as no element.
            if (isTextEmpty(name))
            {
                return null;
            }

            if (name.equals(TAG_STRING))
            {
                dict = value;
            }
            else if (name.equals(TAG_INTEGER))
            {
                dict = Integer.decode(value);
            }
            else if (name.equals(TAG_TRUE))
            {
                dict = new Boolean(true);
            }
            else if (name.equals(TAG_FALSE))
            {
                dict = new Boolean(false);
            }
            else if (name.equals(TAG_DATA))
            {
                dict = null;
            }
            else if (name.equals(TAG_DATE))
            {
                dict = strToDate(value);
            }
            else if (name.equals(TAG_REAL))
            {
                dict = value;
            }
            else
            {
                dict = null;
            }
        }
        catch (Exception e)
        {
            dict = null;
        }
        
        return dict;
    }

    /**
     * Convert yyyy-MM-ddTHH:mm:ssZ to Common date.
     * 
     * @param dateString
     *            dateString.
     * @return date, or null if it cannot be parsed.
     */
    private static Date strToDate(String dateString)
    {
        // Strips the T and Z, so "2020-01-02T03:04:05Z" becomes "2020-01-02 03:04:05". That text
        // is then parsed in UTC.
        String tmp = null;
        if (dateString != null)
        {
            tmp = dateString.replace("T", " ");
            tmp = tmp.replace("Z", "");
        }
        // A new formatter is created per call, so parses share no formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date result = null;
        try
        {
            // Unparseable text leaves result null, and parseCustomValue stores that null as the
            // value.
            result = sdf.parse(tmp);
            tmp = null;
        }
        catch (ParseException e)
        {
        }
        return result;
    }

    private static boolean isTextEmpty(String str)
    {
        if (str == null || str.length() <= 0 || str.equals(" "))
        {
            return true;
        }
        return false;
    }

    /**
     * Tries to parse the stream as plain XML. Returns true if that failed (the
     * stream is then closed); on success the stream is left open for the caller.
     */
    private static boolean detectCrypt(InputStream ins)
    {
        // Starts true so that a null stream also sends the caller to the decryption path.
        boolean isCrypt = true;
        if(ins != null)
        {
            try
            {
                // Success stores the document in the shared field for the caller to walk. A
                // SAXException or IOException leaves isCrypt true.
                xmlDocument = xmlBuilder.parse(ins);
                isCrypt = false;
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The stream is closed only on failure, because after success the private parse
                // closes it.
                if (isCrypt)
                {
                    try
                    {
                        ins.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return isCrypt;
    }

    /**
     * Returns the stream whose document now sits in xmlDocument, or null when both attempts fail.
     * The plain attempt comes first. Only when it fails is the file decrypted by name, which reads
     * the file or asset again rather than reusing the closed stream.
     */
    private static InputStream openPlist(InputStream input, String plistFilename, AssetManager assetsManager, boolean isFromAssets) throws ParserConfigurationException
    {
        byte[] rawXml = null;
        String xmlChars = null;
        InputStream ins = input;
        
        // get document object model instance.
        if (xmlBuilder == null)
        {
            // Reached only while no builder exists, so later calls reuse the same builder.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            xmlBuilder = docFactory.newDocumentBuilder();

            docFactory.setIgnoringComments(true);
            docFactory.setIgnoringElementContentWhitespace(true);
            docFactory.setValidating(false);
        }

        // deal with crypt
        if(detectCrypt(ins))
        {
            try
            {
                if(isFromAssets)
                {
                    xmlChars = CryptUtil.deCryptFile2StringFromAssets(plistFilename, false, assetsManager);
                }
                else
                {
                    xmlChars = CryptUtil.deCryptFile2String(plistFilename, false);
                }

                if (xmlChars != null && xmlChars.length() > 0)
                {
                    // The decrypted text is turned into UTF-8 bytes so the DOM builder can read it
                    // from memory.
                    rawXml = xmlChars.getBytes("UTF-8");
                    ins = new ByteArrayInputStream(rawXml);
                }

                // If the decrypted text was null or empty, ins still refers to the input stream
                // that detectCrypt closed.
                if(ins != null)
                {
                    try
                    {
                        xmlDocument = xmlBuilder.parse(ins);
                    }
                    catch (SAXException e)
                    {
                        // Decrypted text that is still not XML ends the attempt with a null
                        // stream, which the private parse treats as nothing to walk.
                        e.printStackTrace();
                        ins.close();
                        ins = null;
                    }
                }
                rawXml = null;
                xmlChars = null;
            }
            catch (IOException e)
            {
                // An IOException raised anywhere in this block also ends in a null stream.
                e.printStackTrace();
                ins = null;
            }
        }
        
        return ins;
    }
}
