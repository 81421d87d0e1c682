/*
 * Selects the checks ModelFilter runs before a call; an odd type requires network.
 */
package mail139.launcher.model.base

import java.lang.annotation.Inherited

@Inherited
@Target(AnnotationTarget.FUNCTION)
@Retention
annotation class ValidateFilter(val type:Int = 0)
