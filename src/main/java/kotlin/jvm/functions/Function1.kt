/*
 * Generic one-argument function type: invoke takes a P1 and returns an R.
 */
package kotlin.jvm.functions

import kotlin.Function

interface Function1<in P1, out R> : Function<R> {
	operator fun invoke(p1: P1): R
}
