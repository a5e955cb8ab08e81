package cn.briletia.common.location;

/**
 * A {@link LocationListener} that follows the fixes to update what is shown.
 */
public interface LocationUpdateListener extends LocationListener {
}
