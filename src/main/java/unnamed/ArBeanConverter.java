/*
 * greenDAO property converter that stores an ArBean column as a JSON string through the shared
 * Gson instance and parses it back; a null value maps to null in both directions.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.ArBean;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ArBeanConverter implements PropertyConverter {
    @Override
    public Object convertToDatabaseValue(Object arBean) {
        return toJsonString((ArBean) arBean);
    }

    @Override
    public Object convertToEntityProperty(Object str) {
        return parseArBean((String) str);
    }

    public ArBean parseArBean(String jsonString) {
        return jsonString == null ? null : GsonProvider.getGson().fromJson(jsonString, ArBean.class);
    }

    public String toJsonString(ArBean arBean) {
        return arBean == null ? null : GsonProvider.getGson().toJson(arBean);
    }
}
