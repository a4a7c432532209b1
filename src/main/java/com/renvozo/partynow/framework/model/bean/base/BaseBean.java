package com.renvozo.partynow.framework.model.bean.base;

import java.io.Serializable;

/**
 * Base of the app's data beans (server JSON, database entities, editor entities); serializable, as
 * beans travel in intents and saved state.
 */
public class BaseBean implements Serializable {
}
