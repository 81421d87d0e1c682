/*
 * A strategy decides, from a context and arguments, whether to override a URL.
 */
package mail139.launcher.config

interface Strategy<T,V> {

    fun shouldOverrideUrl(context:T,args:V):Boolean
}
