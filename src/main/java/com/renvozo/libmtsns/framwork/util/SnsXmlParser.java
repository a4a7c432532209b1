/*
 * Builds platform config objects from an XML file by reflection. parseConfigs opens the file,
 * walks it with a pull parser and passes every start tag to parseConfig. parseConfig turns the tag
 * into a PlatformConfig subclass instance and fills it through setters named after the tag's
 * attributes, using convertValue to turn attribute text into primitive values. I/O and XML errors
 * are printed and the configs parsed so far are returned, while a missing class, field or setter
 * throws the unchecked ParseXmlException out of parseConfigs.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.PackageUtil;
import unnamed.ReflectUtil;

public class SnsXmlParser {

    /**
     * Chooses the config source. An empty value means the ShareSDK.xml asset, a value starting
     * with "file:" is read as a file at that URI's path, and anything else is opened as an asset
     * name.
     */
    private static String assetName;

    public static List<PlatformConfig> parseConfigs(Context context) {
        List<PlatformConfig> platforms = new ArrayList<PlatformConfig>();
        if (context != null) {
            String lPackName = PackageUtil.getLibraryRootPackage();
            // The library root package prefixes every class name built in parseConfig, so without
            // it no config class can be found.
            if (TextUtils.isEmpty(lPackName)) {
                throw new ParseXmlException("The Package Path is not set valid should xxx.xx.framework.i");
            }
            SNSLog.debug("lPackName:" + lPackName);
            XmlPullParserFactory factory;
            try {
                factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                try {
                    InputStream is;
                    if (TextUtils.isEmpty(assetName)) {
                        is = context.getAssets().open("ShareSDK.xml");
                    } else {
                        if (assetName.startsWith("file:")) {
                            Uri uri = Uri.parse(assetName);
                            String path = uri.getPath();
                            is = new FileInputStream(path);
                        } else {
                            is = context.getAssets().open(assetName);
                        }
                    }
                    xmlPullParser.setInput(is, "UTF-8");
                    int eventType = xmlPullParser.getEventType();
                    // Every START_TAG, nested ones included, is offered to parseConfig, and tags
                    // that yield null are skipped. next() advances until END_DOCUMENT.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        SNSLog.debug("eventType:" + eventType);
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                PlatformConfig config = parseConfig(lPackName, xmlPullParser);
                                if (config != null) {
                                    platforms.add(config);
                                }
                                break;

                            default:
                                break;
                        }
                        eventType = xmlPullParser.next();
                    }

                } catch (IOException e) {
                    // A failure opening or reading the stream stops parsing, and the configs
                    // collected so far are returned.
                    e.printStackTrace();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

        }
        return platforms;
    }

    /**
     * 解析标签里面的内容，获取数据
     *
     * @param lPackName       包名
     * @param xmlPullParser 解析器
     * @return 返回的Config数据类
     */
    public static PlatformConfig parseConfig(String lPackName, XmlPullParser xmlPullParser) {
        PlatformConfig config = null;
        String name = xmlPullParser.getName();
        SNSLog.debug("START_TAG name:" + name);
        if (name.equals("ShareInfo")) {// share_info不做反射
            return config;
        }
        String classPath;
        int count = xmlPullParser.getAttributeCount();
        // Tags with fewer than two attributes produce no config. The class name joins the root
        // package, the tag name and the Name attribute with dots: root "a.b" with <Weixin
        // Name="PlatformWeixinConfig" .../> gives a.b.Weixin.PlatformWeixinConfig.
        if (1 < count) {
            classPath = lPackName + "." + name + "." + xmlPullParser.getAttributeValue(null, "Name");
            SNSLog.debug("classPath:" + classPath);
            Class<?> clz=null;
            try {
                clz = Class.forName(classPath);
                try {
                    config = (PlatformConfig)clz.newInstance();
                    // Every attribute, Name included, must match a field on the config and a
                    // setter named "set" plus the attribute name that takes the field's type. For
                    // example, UserInterval="5" finds a long field, is converted to 5L and is
                    // passed to setUserInterval, which stores 10 for PlatformWeixinConfig.
                    for (int i = 0; i < count; i++) {
                        String value = xmlPullParser.getAttributeValue(i);
                        String fieldName = xmlPullParser.getAttributeName(i);
                        String methodName = "set"+fieldName;
                        Field field = ReflectUtil.findField(config,fieldName);
                        if (field == null) {
                            throw new ParseXmlException("The class:"+classPath+" has not exist the field-->" + fieldName);
                        }
                        Class<?> type = field.getType();
                        Object o = value;
                        if (type.isPrimitive()) {
                            o = convertValue(value, type);
                        }
                        Object result = ReflectUtil.invokeMethod(config, methodName, new Class<?>[] {type}, new Object[] {o});
                        // A sentinel result from invokeMethod is treated as the setter not
                        // existing.
                        if (ReflectUtil.isSentinel(result)) {
                            throw new ParseXmlException("The class:"+classPath+" has not exist the method-->" + methodName);
                        }
                    }
                } catch (InstantiationException e) {
                    // These failures are logged rather than thrown. When newInstance fails, config
                    // stays null and the tag adds nothing.
                    e.printStackTrace();
                    Log.e("SnsXmlParser",e.getMessage());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e("SnsXmlParser",e.getMessage());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // An unknown class name is fatal: it is rethrown unchecked and ends parseConfigs.
                throw new ParseXmlException(e.getMessage()+" class not found");
            }

        }
        return config;
    }

    /**
     * 根据字段的类型，把对应的String类型转换为对应的类型，支持int、float、long、double、byte、short
     *
     * @param value 值
     * @param type  类型
     * @return 转换后的值
     */
    public static Object convertValue(String value, Class<?> type) {
        SNSLog.debug("value:" + value + " type:" + type.getSimpleName());
        // Text that does not parse, such as "abc" for int, is printed and yields null, as does any
        // primitive type outside the six handled, such as boolean. "12" for int gives 12.
        try {
            if (type.equals(int.class)) {
                return Integer.valueOf(value);
            } else if (type.equals(float.class)) {
                return Float.valueOf(value);
            } else if (type.equals(long.class)) {
                return Long.valueOf(value);
            } else if (type.equals(double.class)) {
                return Double.valueOf(value);
            } else if (type.equals(byte.class)) {
                return Byte.valueOf(value);
            } else if (type.equals(short.class)) {
                return Short.valueOf(value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The exception is unchecked, so the IOException and XmlPullParserException handlers in
     * parseConfigs do not catch it and it reaches the caller.
     */
    public static class ParseXmlException extends RuntimeException {
        private static final long serialVersionUID = -7325572783098897364L;

        public ParseXmlException(String detailMessage) {
            super(detailMessage);
        }

        public ParseXmlException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ParseXmlException(Throwable throwable) {
            super(throwable);
        }
    }
}
