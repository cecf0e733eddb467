// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import org.apache.commons.beanutils.ConversionException;

/**
 * A record typed by its DynamicObjectType.
 * Values are converted to the property's type when set; unset properties read as the type's
 * empty value.
 */
public class DynamicObject extends DataEntityBase {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd"};

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public Object get(String key) {
        Object kind = kindOf(key);
        if (kind instanceof DynamicObjectType) {
            return values.computeIfAbsent(key, k -> new DynamicObjectCollection((DynamicObjectType) kind));
        }
        return values.containsKey(key) ? values.get(key) : convert(kind, null);
    }

    /**
     * @throws ConversionException when the value does not fit the property's type
     */
    public void set(String key, Object value) {
        values.put(key, convert(kindOf(key), value));
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        return (Integer) convert("int", get(key));
    }

    public long getLong(String key) {
        return (Long) convert("long", get(key));
    }

    public Date getDate(String key) {
        return (Date) convert("date", get(key));
    }

    public BigDecimal getBigDecimal(String key) {
        return (BigDecimal) convert("decimal", get(key));
    }

    public LocaleString getLocaleString(String key) {
        return (LocaleString) convert("locale", get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }

    private Object kindOf(String key) {
        Object kind = type.getProperties().get(key);
        if (kind == null) {
            throw new IllegalArgumentException(String.format("%s has no property %s", type.getName(), key));
        }
        return kind;
    }

    private static Object convert(Object kind, Object value) {
        if (kind instanceof DynamicObjectType) {
            return value;
        }
        boolean blank = value == null || value.toString().trim().isEmpty();
        try {
            switch ((String) kind) {
                case "text":
                    return value == null ? "" : value.toString();
                case "locale":
                    return value instanceof LocaleString ? value : new LocaleString(value == null ? null : value.toString());
                case "int":
                    return blank ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
                case "long":
                    return blank ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
                case "decimal":
                    return blank ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
                case "boolean":
                    if (blank || value instanceof Boolean) {
                        return blank ? Boolean.FALSE : value;
                    }
                    if (!"true".equals(value) && !"false".equals(value)) {
                        throw new ConversionException("Not a boolean: " + value);
                    }
                    return Boolean.valueOf(value.toString());
                case "date":
                    return blank ? null : value instanceof Date ? value : value instanceof Number ? new Date(((Number) value).longValue()) : parseDate(value.toString().trim());
                default:
                    if (!blank && !(value instanceof DynamicObject)) {
                        throw new ConversionException(String.format("Not a %s record: %s", kind, value));
                    }
                    return blank ? null : value;
            }
        } catch (NumberFormatException e) {
            throw new ConversionException(e.getMessage(), e);
        }
    }

    private static Date parseDate(String text) {
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new ConversionException("Not a date: " + text);
    }
}
