/*
 * Seven log severities in ascending order, with TRACE lowest and OFF last.
 */
package app.gl;

public enum LogLevel{
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    CRITICAL,
    OFF
}
