package cn.briletia.common.json;

import java.io.Serializable;

/**
 * A bean filled from JSON by {@link JSONUtils}: its fields are named as the JSON keys.
 */
public interface JSONBean extends Serializable {
}
