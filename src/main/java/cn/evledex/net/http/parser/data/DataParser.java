package cn.evledex.net.http.parser.data;

import cn.evledex.net.http.parser.ResponseParser;

/**
 * A parser of a data (XML) response body.
 */
public interface DataParser extends ResponseParser {
}
