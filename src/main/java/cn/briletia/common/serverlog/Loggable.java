/*
 * A one-method contract like LogAble, but named getLogContent; the returned shape is left to
 * implementers.
 */
package cn.briletia.common.serverlog;

/**
 * Something that gives its content for the server log.
 */
public interface Loggable {
    Object getLogContent();
}
