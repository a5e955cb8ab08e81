package cn.briletia.common.json;

/**
 * A list bean (a {@link java.util.Collection}) filled from a JSON array: every element is parsed as
 * {@link #getGenericClass()} and added.
 */
public interface JSONArrayBean<T> extends JSONBean {
    Class<T> getGenericClass();
}
