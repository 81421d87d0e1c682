/*
 * Holds one compile-time debug switch, set to false here.
 */
package cn.garretix.samples.helloar;

/**
 * 调试用debug开关
 */
public class DebugFlags {
    public static final boolean DEBUG = false;
}
