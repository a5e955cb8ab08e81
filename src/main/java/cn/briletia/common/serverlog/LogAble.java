/*
 * A one-method contract; what getLogData returns is left to each implementer.
 */
package cn.briletia.common.serverlog;

/**
 * Something that gives its data for the server log.
 */
public interface LogAble {
    Object getLogData();
}
