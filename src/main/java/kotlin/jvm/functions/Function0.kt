/*
 * Generic zero-argument function type whose invoke operator returns an R.
 */
package kotlin.jvm.functions

import kotlin.Function

public interface Function0<out R> : Function<R> {
	operator fun invoke(): R
}
