/*
 * Holds the ValidateFilter type whose odd value enables the network check.
 */
package mail139.launcher.model.base

class Type {
    companion object {
        const val NETWORK = 1
    }
}
