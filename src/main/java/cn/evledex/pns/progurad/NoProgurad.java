package cn.evledex.pns.progurad;

/**
 * Marks classes whose names must survive obfuscation.
 */
public interface NoProgurad {
}
