/*
 * Holds one date pattern and lazily builds a separate SimpleDateFormat per thread on its first
 * get, for the per-pattern cache in CommonUtils.
 */
package cn.evledex.pns.storage;

import java.text.SimpleDateFormat;

final class ThreadLocalDateFormat extends ThreadLocal {
    
    final String pattern;

    ThreadLocalDateFormat(String pattern) {
        super();
        this.pattern = pattern;
    }

    protected SimpleDateFormat createFormat() {
        return new SimpleDateFormat(pattern);
    }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
    
}
