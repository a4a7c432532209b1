package com.renvozo.partynow.framework.model.bean.base;

/**
 * Base of the app's data beans (server JSON, database entities, editor entities).
 */
public class BaseBean {
}
