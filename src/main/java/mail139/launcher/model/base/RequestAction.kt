/*
 * Supplies the status and prompt that ModelFilter reports when the device is offline.
 */
package mail139.launcher.model.base

import java.lang.annotation.Inherited

@Inherited
@Target(AnnotationTarget.FUNCTION)
@Retention
annotation class RequestAction(val action:String = "",
                               val status:String = "",
                               val prompt:String = "")
